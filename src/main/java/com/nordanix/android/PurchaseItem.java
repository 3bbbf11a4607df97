/*
 * Pending purchase record tied to its queue, starting unready with no value and a zeroed 32-byte
 * buffer.
 */
package com.nordanix.android;

class PurchaseItem
{
	public PurchaseItem(PendingPurchaseQueue o0)
	{
		owner = o0;
		value = null;
		ready = false;
		time = 0L;
		
		data = new byte[32];
		GluUtil.clearBytes(data);
	}
	
	final PendingPurchaseQueue owner;
	long time;
	boolean ready;
	String value;
	byte[] data;
}
