// Stand-in for the Exchange connector library and the Exchange server behind it: every mailbox
// is kept in memory, in this process, under its host and user.
package com.garrelio.exchange;

import com.garrelio.exchange.folder.ExchangeFolder;
import com.garrelio.exchange.mail.ExchangeMail;

import java.util.HashMap;
import java.util.Map;

public class Exchange {

	private static final Map<String, ExchangeFolder> topFolders = new HashMap<String, ExchangeFolder>();
	private static final Map<String, String> passwords = new HashMap<String, String>();

	private final String host;
	private final ExchangeFolder topFolder;

	public Exchange(String host, String user, String password) throws ExchangeServiceException {
		if(host == null || user == null || password == null) {
			throw new ExchangeServiceException("Host, user and password are required");
		}
		String key = host + "/" + user;
		if(!topFolders.containsKey(key)) {
			ExchangeFolder top = new ExchangeFolder("Top of Information Store", null);
			new ExchangeFolder("Inbox", top);
			new ExchangeFolder("Sent Items", top);
			topFolders.put(key, top);
			passwords.put(key, password);
		} else if(!passwords.get(key).equals(password)) {
			throw new ExchangeServiceException("Wrong password for " + user);
		}
		this.host = host;
		this.topFolder = topFolders.get(key);
	}

	/**
	 * The top folder of the mailbox of that user on that host, or null where there is none.
	 */
	public static ExchangeFolder findTopFolder(String host, String user) {
		return topFolders.get(host + "/" + user);
	}

	public ExchangeFolder getTopFolder() throws ExchangeServiceException {
		return topFolder;
	}

	public ExchangeFolder getTopFolder(String name) throws ExchangeServiceException {
		return topFolder.getFolders().get(name);
	}

	public ExchangeFolder getInboxFolder() throws ExchangeServiceException {
		return getTopFolder("Inbox");
	}

	public ExchangeMail createMail() throws ExchangeServiceException {
		return new ExchangeMail(host, getTopFolder("Sent Items"));
	}
}
