/*
 * Stand-in for the Market billing service stub (IMarketBillingService.Stub, obfuscated as
 * com.android.vending.a.c). a(binder) returns a service, for any binder (null included), that
 * answers every request unpaid: RESPONSE_CODE 3 (billing unavailable), REQUEST_ID -1, no
 * PURCHASE_INTENT, and it sends no broadcasts.
 */
package com.android.vending.a;

import android.os.Bundle;
import android.os.IBinder;

public abstract class c
{
	public static b a(final IBinder binder)
	{
		return new b()
		{
			public Bundle sendRequest(Bundle request)
			{
				Bundle response = new Bundle();
				response.putInt("RESPONSE_CODE", 3);
				response.putLong("REQUEST_ID", -1L);
				return response;
			}

			public IBinder asBinder()
			{
				return binder;
			}
		};
	}
}
