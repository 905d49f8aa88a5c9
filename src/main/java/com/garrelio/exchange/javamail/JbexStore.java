/*
 * Connects JavaMail to an Exchange server by building an Exchange client in protocolConnect and
 * handing out JbexFolder wrappers for its folders. The name INBOX maps to the server's inbox and
 * other names map to top-level folders; server errors end as a MessagingException.
 */
package com.garrelio.exchange.javamail;

import com.garrelio.exchange.Exchange;
import com.garrelio.exchange.ExchangeServiceException;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;

public class JbexStore extends Store {

	private Exchange exchange;

	public JbexStore(Session session, URLName urlname) {
		super(session, urlname);
	}

	@Override
	protected boolean protocolConnect(String host, int port, String user,
			String password) throws MessagingException {
		try {
			// The port argument is ignored, and each connect replaces any earlier Exchange client
			// with a fresh one.
			exchange = new Exchange(host, user, password);
		} catch (ExchangeServiceException e) {
			handleError(e);
		}
		return true;
	}

	@Override
	public Folder getDefaultFolder() throws MessagingException {
		try {
			return new JbexFolder(this, exchange.getTopFolder());
		} catch (ExchangeServiceException e) {
			handleError(e);
		}
		return new JbexFolder(this, null);
	}

	@Override
	public Folder getFolder(String name) throws MessagingException {
		try {
			// The match is case-sensitive, so a name such as inbox goes to getTopFolder instead.
			if("INBOX".equals(name)) {
				return new JbexFolder(this, exchange.getInboxFolder());
			} else {
				return new JbexFolder(this, exchange.getTopFolder(name));
			}
		} catch (ExchangeServiceException e) {
			handleError(e);
		}
		return new JbexFolder(this, null);
	}

	@Override
	public Folder getFolder(URLName urlName) throws MessagingException {
		// Only the URL's file, the path without its leading slash, is used, so host and
		// credentials in the URL play no part in the lookup.
		return getFolder(urlName.getFile());
	}

	private void handleError(ExchangeServiceException e) throws MessagingException {
		throw new MessagingException(e.toString(), e);
	}

	/**
	 * Exposes the protected session so that JbexFolder can parse item content into MimeMessage
	 * objects.
	 */
	public Session getSession() {
		return session;
	}
}
