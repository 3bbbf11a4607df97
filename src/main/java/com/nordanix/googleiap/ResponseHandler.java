/*
 * Holds the one registered PurchaseObserver and hands it what the billing service reports:
 * purchase state changes (posted to the observer's handler), the response codes of purchase and
 * restore requests, and the buy page to start.
 */
package com.nordanix.googleiap;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nordanix.android.DebugLog;
import com.nordanix.android.Purchase;
import com.nordanix.android.RestoreRequest;

public class ResponseHandler
{
	private static PurchaseObserver observer = null;

	public static synchronized void register(PurchaseObserver o)
	{
		observer = o;
	}

	/** Clears the observer whichever one is passed. */
	public static synchronized void unregister(PurchaseObserver o)
	{
		observer = null;
	}

	static synchronized PurchaseObserver getObserver()
	{
		return observer;
	}

	/**
	 * Posts the change to the observer. Returns false when no observer is registered, so the
	 * notification is not confirmed and the Market sends it again later.
	 */
	public static boolean handlePurchase(Context context, PurchaseState purchaseState, String productId, String orderId, long purchaseTime, String developerPayload)
	{
		PurchaseObserver o = getObserver();
		if (o == null)
		{
			return false;
		}
		o.postPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
		return true;
	}

	public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent)
	{
		PurchaseObserver o = getObserver();
		if (o == null)
		{
			DebugLog.logWarning("buy page not started: no observer");
			return;
		}
		o.startBuyPageActivity(pendingIntent, intent);
	}

	public static void responseCodeReceived(Purchase request, ResponseCode responseCode)
	{
		PurchaseObserver o = getObserver();
		if (o != null)
		{
			o.onPurchaseResponse(request, responseCode);
		}
	}

	public static void responseCodeReceived(RestoreRequest request, ResponseCode responseCode)
	{
		PurchaseObserver o = getObserver();
		if (o != null)
		{
			o.onRestoreResponse(request, responseCode);
		}
	}
}
