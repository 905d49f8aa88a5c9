package com.garrelio.exchange.javamail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Properties;

import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Provider;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.URLName;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

/**
 * Reaches the provider through a JavaMail Session, by its protocol jbex. The stand-in connector
 * keeps its mailboxes for the whole run, so each test connects its own user.
 */
public class JbexProviderTest {

	private final Session session = Session.getInstance(new Properties());

	private Store connect(String user) throws MessagingException {
		Store store = session.getStore("jbex");
		store.connect("example.com", user, "secret");
		return store;
	}

	private MimeMessage message(String from, String to, String subject) throws MessagingException {
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(from));
		message.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
		message.setSubject(subject);
		message.setText("Hello");
		return message;
	}

	@Test
	public void connectRefusesAnotherPassword() throws Exception {
		assertTrue(connect("connect@example.com").isConnected());
		try {
			session.getStore("jbex").connect("example.com", "connect@example.com", "other");
			fail("another password was accepted");
		} catch (MessagingException e) {
			// refused
		}
	}

	@Test
	public void browsesFolders() throws Exception {
		Store store = connect("folders@example.com");
		Folder[] folders = store.getDefaultFolder().list();
		assertEquals(2, folders.length);
		assertEquals("Inbox", folders[0].getName());
		assertEquals("Sent Items", folders[1].getName());

		Folder inbox = store.getFolder("INBOX");
		assertEquals("Top of Information Store/Inbox", inbox.getFullName());
		assertEquals("Top of Information Store", inbox.getParent().getName());
		assertTrue(store.getFolder("Sent Items").exists());
		assertFalse(store.getFolder("Missing").exists());
		assertEquals("Inbox", store.getDefaultFolder().getFolder("Inbox").getName());
		assertFalse(store.getDefaultFolder().getFolder("Missing").exists());
	}

	@Test
	public void appendsAndReadsMessages() throws Exception {
		Folder inbox = connect("append@example.com").getFolder("INBOX");
		assertFalse(inbox.hasNewMessages());
		inbox.appendMessages(new Message[] {
				message("one@example.com", "append@example.com", "First"),
				mock(Message.class),
				message("one@example.com", "append@example.com", "Second") });
		assertEquals(2, inbox.getMessageCount());
		assertEquals("First", inbox.getMessage(1).getSubject());
		assertEquals("Second", inbox.getMessage(2).getSubject());
		assertTrue(inbox.hasNewMessages());
	}

	@Test
	public void opensFolderByUrl() throws Exception {
		Folder inbox = session.getFolder(new URLName("jbex://url:secret@example.com/INBOX"));
		inbox.appendMessages(new Message[] { message("one@example.com", "url@example.com", "By URL") });
		assertEquals("By URL", inbox.getMessage(1).getSubject());
	}

	@Test
	public void renamesAndDeletesFolders() throws Exception {
		Store store = connect("rename@example.com");
		Folder target = mock(Folder.class);
		when(target.getName()).thenReturn("Archive");
		assertTrue(store.getFolder("Sent Items").renameTo(target));
		assertFalse(store.getFolder("Sent Items").exists());
		assertEquals("Top of Information Store/Archive", store.getFolder("Archive").getFullName());

		assertTrue(store.getFolder("Archive").delete(false));
		assertFalse(store.getFolder("Archive").exists());
		assertEquals(1, store.getDefaultFolder().list().length);

		try {
			store.getDefaultFolder().delete(false);
			fail("a folder that holds folders was deleted without recurse");
		} catch (MessagingException e) {
			assertTrue(store.getFolder("INBOX").exists());
		}
	}

	@Test
	public void sendsToRecipientAndKeepsSentCopy() throws Exception {
		Store one = connect("one@example.com");
		Store two = connect("two@example.com");
		// JavaMail gives a protocol name to one provider, the store here, so the transport is
		// taken from jbex's registered providers.
		Transport transport = null;
		for(Provider provider : session.getProviders()) {
			if("jbex".equals(provider.getProtocol()) && provider.getType() == Provider.Type.TRANSPORT) {
				transport = session.getTransport(provider);
			}
		}
		transport.connect("example.com", "one@example.com", "secret");
		MimeMessage message = message("one@example.com", "two@example.com", "Greetings");
		transport.sendMessage(message, message.getAllRecipients());

		Folder inbox = two.getFolder("INBOX");
		assertEquals(1, inbox.getMessageCount());
		assertArrayEquals(message.getAllRecipients(), inbox.getMessage(1).getAllRecipients());
		assertTrue(inbox.hasNewMessages());
		Folder sent = one.getFolder("Sent Items");
		assertEquals("Greetings", sent.getMessage(1).getSubject());
		assertFalse(sent.hasNewMessages());
		assertEquals(0, one.getFolder("INBOX").getMessageCount());

		Store three = connect("three@example.com");
		transport.sendMessage(message("one@example.com", "two@example.com", "Blind copy"),
				new Address[] { new InternetAddress("three@example.com") });
		assertEquals("Blind copy", three.getFolder("INBOX").getMessage(1).getSubject());

		try {
			transport.sendMessage(mock(Message.class), message.getAllRecipients());
			fail("a message that is not a MimeMessage was sent");
		} catch (MessagingException e) {
			// refused
		}
	}
}
