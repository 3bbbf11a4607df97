/*
 * Values shared by the billing requests.
 */
package com.nordanix.googleiap;

public class BillingConstants
{
	/** The request id of a request that gets no asynchronous response. */
	public static final long DEFAULT_REQUEST_ID = -1L;
}
