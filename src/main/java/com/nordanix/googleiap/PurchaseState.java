/*
 * State of an order as reported in the signed purchase data: 0 purchased, 1 canceled, 2 refunded.
 */
package com.nordanix.googleiap;

public enum PurchaseState
{
	PURCHASED,
	CANCELED,
	REFUNDED;

	/** The state for a numeric value; CANCELED for an unknown value. */
	public static PurchaseState fromCode(int code)
	{
		PurchaseState[] values = values();
		if (code < 0 || code >= values.length)
		{
			return CANCELED;
		}
		return values[code];
	}
}
