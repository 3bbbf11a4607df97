/*
 * Stand-in for the Market billing service stub (IMarketBillingService.Stub, obfuscated as
 * com.android.vending.a.c). a(binder) returns a service, for any binder (null included), that
 * answers every request unpaid: RESPONSE_CODE 3 (billing unavailable), REQUEST_ID -1, no
 * PURCHASE_INTENT, and it sends no broadcasts. Only tests set paid: then every request is answered
 * RESPONSE_CODE 0 (OK) with a new REQUEST_ID, still with no buy page and no broadcasts.
 */
package com.android.vending.a;

import android.os.Bundle;
import android.os.IBinder;

public abstract class c
{
	/** Set by tests only; nothing in the game or its settings sets it. */
	public static boolean paid = false;

	private static long nextRequestId = 1;

	public static b a(final IBinder binder)
	{
		return new b()
		{
			public Bundle sendRequest(Bundle request)
			{
				Bundle response = new Bundle();
				response.putInt("RESPONSE_CODE", paid ? 0 : 3);
				response.putLong("REQUEST_ID", paid ? nextRequestId++ : -1L);
				return response;
			}

			public IBinder asBinder()
			{
				return binder;
			}
		};
	}
}
