// Stand-in for the Exchange connector library: an item of a folder, kept as its MIME content.
package com.garrelio.exchange.item;

import com.garrelio.exchange.ExchangeServiceException;

public class ExchangeItem {

	protected byte[] mimeContent;
	protected boolean read;

	public byte[] getMimeContentBytes() throws ExchangeServiceException {
		return mimeContent;
	}

	public boolean isRead() {
		return read;
	}
}
