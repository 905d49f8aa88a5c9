// Stand-in for the Exchange connector library: the items of a folder.
package com.garrelio.exchange.item;

import java.util.ArrayList;

public class ExchangeItemCollection extends ArrayList<ExchangeItem> {

	/**
	 * The item at that index, counted from 0.
	 */
	public ExchangeItem getAt(int index) {
		return get(index);
	}
}
