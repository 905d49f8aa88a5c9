package com.garrelio.exchange.javamail;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Provider;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

/**
 * Example JavaMail program that reaches the provider by its protocol jbex. Arguments: host, user,
 * password and one or more .eml files. It appends the files' messages to INBOX, sends the first
 * one, then prints each folder of the default folder and the subject of each INBOX message.
 */
public class JbexExample {

	public static void main(String[] args) throws Exception {
		Session session = Session.getInstance(new Properties());
		Store store = session.getStore("jbex");
		store.connect(args[0], args[1], args[2]);

		Message[] messages = new Message[args.length - 3];
		for(int i = 0; i < messages.length; i++) {
			InputStream in = new FileInputStream(args[i + 3]);
			messages[i] = new MimeMessage(session, in);
			in.close();
		}
		Folder inbox = store.getFolder("INBOX");
		inbox.appendMessages(messages);

		// JavaMail gives the protocol name jbex to the store, so the transport is taken from the
		// registered providers.
		for(Provider provider : session.getProviders()) {
			if("jbex".equals(provider.getProtocol()) && provider.getType() == Provider.Type.TRANSPORT) {
				Transport transport = session.getTransport(provider);
				transport.connect(args[0], args[1], args[2]);
				transport.sendMessage(messages[0], messages[0].getAllRecipients());
				transport.close();
			}
		}

		for(Folder folder : store.getDefaultFolder().list()) {
			System.out.println(folder.getFullName() + ": " + folder.getMessageCount() + " messages");
		}
		inbox.open(Folder.READ_ONLY);
		for(Message message : inbox.getMessages()) {
			System.out.println("INBOX: " + message.getSubject());
		}
		inbox.close(false);
		store.close();
	}
}
