/*
 * Passes the answer to CHECK_BILLING_SUPPORTED to the registered observer, on the observer's
 * handler thread.
 */
package com.nordanix.googleiap;

public class BillingSupport
{
	public static void setSupported(boolean supported)
	{
		PurchaseObserver observer = ResponseHandler.getObserver();
		if (observer == null)
		{
			return;
		}
		observer.postSupportChecked(supported);
	}
}
