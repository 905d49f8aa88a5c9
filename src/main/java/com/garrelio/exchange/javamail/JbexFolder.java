/*
 * Adapts an ExchangeFolder to the JavaMail Folder API so that JavaMail clients can browse, read,
 * append to, rename and delete Exchange folders. The navigation methods getFolder, getParent and
 * list wrap related ExchangeFolder objects in new JbexFolder instances, and a lookup that cannot
 * proceed yields an instance wrapping null. Messages are read by parsing each item's MIME bytes
 * with the owning JbexStore's session, and are written by serialising a MimeMessage with CRLF line
 * endings into a new mail. Open and closed are tracked only by a local flag, and every
 * ExchangeServiceException is rethrown as a MessagingException through handleError.
 */
package com.garrelio.exchange.javamail;

import com.garrelio.exchange.ExchangeServiceException;
import com.garrelio.exchange.folder.ExchangeFolder;
import com.garrelio.exchange.item.ExchangeItem;
import com.garrelio.exchange.mail.ExchangeMail;
import com.sun.mail.util.CRLFOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderNotFoundException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.event.ConnectionEvent;
import javax.mail.internet.MimeMessage;

/**
 * JavaMail folder backed by an ExchangeFolder; a null folder stands for a folder that does not
 * exist, and every method that reaches the server first checks exists().
 */
public class JbexFolder extends Folder {

	private ExchangeFolder folder;
	/**
	 * Only isOpen() reads this flag; getMessage and the other methods do not check it, so they
	 * work on a folder that was never opened.
	 */
	private boolean isOpen;

	protected JbexFolder(Store store, ExchangeFolder folder) {
		super(store);
		this.folder = folder;
	}

	@Override
	public void appendMessages(Message[] msgs) throws MessagingException {
		ArrayList<Message> added = new ArrayList<Message>();
		for(Message msg : msgs) {
			if(appendMessage(msg)) {
				added.add(msg);
			}
		}

		// Listeners are notified only with the messages that appendMessage stored, not those it
		// skipped because they were not MimeMessage instances or produced no bytes.
		notifyMessageAddedListeners(added.toArray(new Message[added.size()]));
	}

	public boolean appendMessage(Message msg) throws MessagingException {
		if(!exists()) throw new FolderNotFoundException(this);
		// Non-MIME messages are skipped rather than rejected; false tells the caller that nothing
		// was stored.
		if(!(msg instanceof MimeMessage)) {
			return false;
		}
		MimeMessage mimeMessage = (MimeMessage) msg;
		ByteArrayOutputStream mimeBytesStream = new ByteArrayOutputStream();
		try {
			// CRLFOutputStream rewrites line endings as CRLF, as MIME requires, before the bytes
			// are handed to Exchange.
			mimeMessage.writeTo(new CRLFOutputStream(mimeBytesStream));
		} catch (IOException ex) {
			throw new MessagingException("Unable to write message content", ex);
		}
		byte[] mimeContent = mimeBytesStream.toByteArray();
		if(mimeContent == null || mimeContent.length == 0) {
			return false;
		}

		try {
			ExchangeMail mail = folder.createMail();
			mail.setMimeContent(mimeContent);
			mail.save();
		} catch (ExchangeServiceException e) {
			handleError(e);
		}
		// handleError always throws, so true is reached only after save succeeded.
		return true;
	}

	@Override
	public void close(boolean expunge) throws MessagingException {
		// The expunge argument is ignored and nothing is sent to the server; only the flag and the
		// listeners are affected.
		isOpen = false;
		notifyConnectionListeners(ConnectionEvent.CLOSED);
	}

	@Override
	public boolean create(int type) throws MessagingException {
		// Always false: folders cannot be created through this class, so JavaMail callers see the
		// creation as failed.
		return false;
	}

	@Override
	public boolean delete(boolean recurse) throws MessagingException {
		if(!exists()) throw new FolderNotFoundException(this);
		try {
			folder.delete(recurse);
			return true;
		} catch (ExchangeServiceException e) {
			handleError(e);
		}	
		return false;
	}

	@Override
	public boolean exists() throws MessagingException {
		return folder != null;
	}

	@Override
	public Message[] expunge() throws MessagingException {
		throw new UnsupportedOperationException("Deleting is not supported by this implementation");
	}

	@Override
	public Folder getFolder(String name) throws MessagingException {
		if(exists()) {
			try {
				return new JbexFolder(getStore(), folder.getFolders().get(name));
			} catch (ExchangeServiceException e) {
				handleError(e);
			}
		}
		// A nonexistent parent falls through to a folder wrapping null, so callers should test
		// exists() on the result.
		return new JbexFolder(getStore(), null);
	}

	/**
	 * Recursion reaches the topmost ancestor first, so names are appended root-first, each
	 * followed by the separator; for example, if Reports sits in Inbox, whose parent is Top, and
	 * Top has no parent, getFullName yields Top/Inbox/Reports.
	 */
	private void buildFullName(StringBuilder builder, ExchangeFolder folder) throws ExchangeServiceException, MessagingException {
		if (folder == null) {
			return;
		}
		buildFullName(builder, folder.getParentFolder());
		builder.append(folder.getDisplayName());
		builder.append(getSeparator());
	}

	@Override
	public String getFullName() {
		// Server and messaging errors become null because getFullName cannot throw checked
		// exceptions.
		try {
			if(!exists()) return null;
			StringBuilder builder = new StringBuilder();
			buildFullName(builder, folder.getParentFolder());
			builder.append(folder.getDisplayName());
			return builder.toString();
		} catch (ExchangeServiceException e) {
			return null;
		} catch (MessagingException e) {
			return null;
		}
	}

	private Message createMessage(ExchangeItem item) throws ExchangeServiceException, MessagingException {
		// Casting store to JbexStore ties these folders to that store; each call parses a fresh
		// MimeMessage from the item's full MIME bytes, and nothing is cached.
		return new MimeMessage(((JbexStore) store).getSession(), new ByteArrayInputStream(item.getMimeContentBytes()));
	}

	@Override
	public Message getMessage(int msgnum) throws MessagingException {
		if(exists()){
			try {
				// JavaMail numbers messages from 1, so message 1 is read with getAt(0).
				return createMessage(folder.getItems().getAt(msgnum-1));
			} catch (ExchangeServiceException e) {
				handleError(e);
			}
		}
		// Unlike getMessageCount, a nonexistent folder yields null here instead of
		// FolderNotFoundException.
		return null;
	}

	@Override
	public int getMessageCount() throws MessagingException {
		if(!exists()) throw new FolderNotFoundException(this);
		try {
			return folder.getItemsCount();
		} catch (ExchangeServiceException e) {
			handleError(e);
		}
		return 0;
	}

	@Override
	public String getName() {
		try {
			if(!exists()) return null;
			return folder.getDisplayName();
		} catch (ExchangeServiceException e) {
			return null;
		} catch (MessagingException e) {
			return null;
		}
	}

	@Override
	public Folder getParent() throws MessagingException {
		if(exists()) {
			try {
				return new JbexFolder(getStore(), folder.getParentFolder());
			} catch (ExchangeServiceException e) {
				handleError(e);
			}
		}
		return new JbexFolder(getStore(), null);
	}

	@Override
	public Flags getPermanentFlags() {
		return null;
	}

	@Override
	public char getSeparator() throws MessagingException {
		return '/';
	}

	@Override
	public int getType() throws MessagingException {
		return Folder.HOLDS_MESSAGES | Folder.HOLDS_FOLDERS;
	}

	@Override
	public boolean hasNewMessages() throws MessagingException {
		if(!exists()) throw new FolderNotFoundException(this);
		try {
			// Any unread item counts as a new message.
			if(folder.getUnreadItemsCount() > 0) {
				return true;
			}
			return false;
		} catch (ExchangeServiceException e) {
			handleError(e);
		}
		return false;
	}

	@Override
	public boolean isOpen() {
		return isOpen;
	}

	@Override
	public Folder[] list(String pattern) throws MessagingException {
		if(!exists()) throw new FolderNotFoundException(this);
		try {
			ArrayList<Folder> folders = new ArrayList<Folder>();
			// The pattern argument is ignored: every direct subfolder is returned, with no
			// wildcard matching and no deeper levels.
			for(ExchangeFolder subfolder : folder.getFolders()) {
				folders.add(new JbexFolder(getStore(), subfolder));
			}
			return folders.toArray(new Folder[folders.size()]);
		} catch (ExchangeServiceException e) {
			handleError(e);
		}
		return null;
	}

	@Override
	public void open(int mode) throws MessagingException {
		// The mode is ignored, so a folder opened READ_ONLY still accepts appends and renames.
		isOpen = true;
		notifyConnectionListeners(ConnectionEvent.OPENED);
	}

	@Override
	public boolean renameTo(Folder folder) throws MessagingException {
		if(!exists()) throw new FolderNotFoundException(this);
		try {
			// Only the target's simple name is used; the folder stays under its current parent.
			this.folder.setDisplayName(folder.getName());
			this.folder.save();
			notifyFolderRenamedListeners(this);
			return true;
		} catch (ExchangeServiceException e) {
			handleError(e);
		}
		return false;
	}

	/**
	 * Declared void but always throws, which is why callers still end with a fallback return.
	 */
	private void handleError(ExchangeServiceException e) throws MessagingException {
		throw new MessagingException(e.toString(), e);
	}

}
