/*
 * Sends mail through Exchange: protocolConnect builds the Exchange client, and sendMessage
 * serialises a MimeMessage into a new Exchange mail and sends it. Server errors are rethrown as
 * MessagingException by handleError.
 */
package com.garrelio.exchange.javamail;

import com.garrelio.exchange.Exchange;
import com.garrelio.exchange.ExchangeServiceException;
import com.garrelio.exchange.mail.ExchangeMail;
import com.sun.mail.util.CRLFOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;
import javax.mail.internet.MimeMessage;

public class JbexTransport extends Transport {

	private Exchange exchange;

	public JbexTransport(Session session, URLName urlname) {
		super(session, urlname);
	}

	@Override
	protected boolean protocolConnect(String host, int port, String user,
			String password) throws MessagingException {
		try {
			// The port is ignored; sendMessage relies on this client, so connect must come first.
			exchange = new Exchange(host, user, password);
		} catch (ExchangeServiceException e) {
			handleError(e);
		}
		return true;
	}

	@Override
	public void sendMessage(Message msg, Address[] addresses) throws MessagingException {
		try {
			ExchangeMail mail = createMail(msg, addresses);
			if(mail == null) {
				// Non-MIME messages and messages that serialise to no bytes both end here, so
				// sendMessage never skips a message silently, unlike JbexFolder.appendMessage.
				throw new MessagingException("Unable to create the message");
			}
			mail.send();
		} catch (ExchangeServiceException e) {
			handleError (e);
		}
	}
	
	private ExchangeMail createMail(Message msg, Address[] addresses) throws ExchangeServiceException, MessagingException {
		if(!(msg instanceof MimeMessage)) {
			return null;
		}
		MimeMessage mimeMessage = (MimeMessage) msg;
		ByteArrayOutputStream mimeBytesStream = new ByteArrayOutputStream();
		try {
			// Line endings are rewritten as CRLF before the bytes go to Exchange.
			mimeMessage.writeTo(new CRLFOutputStream(mimeBytesStream));
		} catch (IOException ex) {
			throw new MessagingException("Unable to write message content", ex);
		}
		byte[] mimeContent = mimeBytesStream.toByteArray();
		if(mimeContent == null || mimeContent.length == 0) {
			return null;
		}

		ExchangeMail mail = exchange.createMail();
		mail.setMimeContent(mimeContent);
		// Recipients come from the addresses argument, which JavaMail's static Transport.send
		// fills from the message's recipient headers.
		mail.setRecipients(addresses);
		return mail;
	}

	private void handleError(ExchangeServiceException e) throws MessagingException {
		throw new MessagingException(e.toString(), e);
	}
}
