// Stand-in for the Exchange connector library: the error that its calls throw.
package com.garrelio.exchange;

public class ExchangeServiceException extends Exception {

	public ExchangeServiceException(String message) {
		super(message);
	}
}
