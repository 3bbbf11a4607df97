/*
 * Response codes of the Market billing service, in the order of their numeric values.
 */
package com.nordanix.googleiap;

public enum ResponseCode
{
	RESULT_OK,
	RESULT_USER_CANCELED,
	RESULT_SERVICE_UNAVAILABLE,
	RESULT_BILLING_UNAVAILABLE,
	RESULT_ITEM_UNAVAILABLE,
	RESULT_DEVELOPER_ERROR,
	RESULT_ERROR;

	/** The code for a numeric value; RESULT_ERROR for an unknown value. */
	public static ResponseCode fromCode(int code)
	{
		return fromOrdinal(code);
	}

	public static ResponseCode fromOrdinal(int ordinal)
	{
		ResponseCode[] values = values();
		if (ordinal < 0 || ordinal >= values.length)
		{
			return RESULT_ERROR;
		}
		return values[ordinal];
	}
}
