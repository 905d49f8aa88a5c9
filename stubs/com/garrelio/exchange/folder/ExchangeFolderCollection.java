// Stand-in for the Exchange connector library: the subfolders of a folder.
package com.garrelio.exchange.folder;

import com.garrelio.exchange.ExchangeServiceException;

import java.util.ArrayList;

public class ExchangeFolderCollection extends ArrayList<ExchangeFolder> {

	/**
	 * The folder of that display name, or null where none has it.
	 */
	public ExchangeFolder get(String name) throws ExchangeServiceException {
		for(ExchangeFolder folder : this) {
			if(folder.getDisplayName().equals(name)) {
				return folder;
			}
		}
		return null;
	}
}
