// Stand-in for the Exchange connector library: a folder of an in-memory mailbox.
package com.garrelio.exchange.folder;

import com.garrelio.exchange.ExchangeServiceException;
import com.garrelio.exchange.item.ExchangeItem;
import com.garrelio.exchange.item.ExchangeItemCollection;
import com.garrelio.exchange.mail.ExchangeMail;

public class ExchangeFolder {

	private final ExchangeFolder parentFolder;
	private final ExchangeFolderCollection folders = new ExchangeFolderCollection();
	private final ExchangeItemCollection items = new ExchangeItemCollection();
	private String displayName;
	private String newDisplayName;

	public ExchangeFolder(String displayName, ExchangeFolder parentFolder) {
		this.displayName = displayName;
		this.newDisplayName = displayName;
		this.parentFolder = parentFolder;
		if(parentFolder != null) {
			parentFolder.folders.add(this);
		}
	}

	public String getDisplayName() throws ExchangeServiceException {
		return displayName;
	}

	public void setDisplayName(String displayName) throws ExchangeServiceException {
		newDisplayName = displayName;
	}

	public void save() throws ExchangeServiceException {
		displayName = newDisplayName;
	}

	public ExchangeFolder getParentFolder() throws ExchangeServiceException {
		return parentFolder;
	}

	public ExchangeFolderCollection getFolders() throws ExchangeServiceException {
		return folders;
	}

	public ExchangeItemCollection getItems() throws ExchangeServiceException {
		return items;
	}

	public int getItemsCount() throws ExchangeServiceException {
		return items.size();
	}

	public int getUnreadItemsCount() throws ExchangeServiceException {
		int count = 0;
		for(ExchangeItem item : items) {
			if(!item.isRead()) {
				count++;
			}
		}
		return count;
	}

	public ExchangeMail createMail() throws ExchangeServiceException {
		return new ExchangeMail(null, this);
	}

	/**
	 * Removes this folder, with all the folders and items below it, from its parent; unless
	 * recursive, a folder that holds folders is kept and an error is thrown.
	 */
	public void delete(boolean recursive) throws ExchangeServiceException {
		if(!recursive && !folders.isEmpty()) {
			throw new ExchangeServiceException("The folder " + displayName + " holds folders");
		}
		parentFolder.folders.remove(this);
	}
}
