/* Stand-in for the Tapjoy SDK's checked exception; codes used: 11 bad URL, 12 timeout or server error, 13 IO. */
package com.tapjoy;

public class TapjoyException extends Exception {
	final int code;

	public TapjoyException(String message, int code) {
		super(message);
		this.code = code;
	}
}
