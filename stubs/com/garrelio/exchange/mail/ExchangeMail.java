// Stand-in for the Exchange connector library: a mail that is saved into a folder or sent.
package com.garrelio.exchange.mail;

import com.garrelio.exchange.Exchange;
import com.garrelio.exchange.ExchangeServiceException;
import com.garrelio.exchange.folder.ExchangeFolder;
import com.garrelio.exchange.item.ExchangeItem;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;

public class ExchangeMail extends ExchangeItem {

	private final String host;
	private final ExchangeFolder folder;
	private Address[] recipients;

	/**
	 * A mail that save() stores in the folder; send() delivers it to the mailboxes of the recipients
	 * set on it, on the host, and keeps it, read, in the folder.
	 */
	public ExchangeMail(String host, ExchangeFolder folder) {
		this.host = host;
		this.folder = folder;
	}

	public void setMimeContent(byte[] mimeContent) throws ExchangeServiceException {
		this.mimeContent = mimeContent;
	}

	public void setRecipients(Address[] recipients) throws ExchangeServiceException {
		this.recipients = recipients;
	}

	public void save() throws ExchangeServiceException {
		folder.getItems().add(this);
	}

	public void send() throws ExchangeServiceException {
		for(Address recipient : recipients == null ? new Address[0] : recipients) {
			ExchangeFolder topFolder = Exchange.findTopFolder(host, ((InternetAddress) recipient).getAddress());
			if(topFolder != null) {
				ExchangeMail copy = new ExchangeMail(null, topFolder.getFolders().get("Inbox"));
				copy.setMimeContent(mimeContent);
				copy.save();
			}
		}
		read = true;
		save();
	}
}
