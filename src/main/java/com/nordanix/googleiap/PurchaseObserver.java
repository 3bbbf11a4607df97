/*
 * Receives the results of the billing service on the game's side. State changes and the
 * billing-supported answer are delivered on the handler's thread; the buy page is started from
 * the activity.
 */
package com.nordanix.googleiap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.nordanix.android.DebugLog;
import com.nordanix.android.Purchase;
import com.nordanix.android.RestoreRequest;

/**
 * Game-side receiver of billing results: ResponseHandler and BillingSupport find it through
 * ResponseHandler.getObserver and call its package-private methods, while subclasses supply the
 * four abstract callbacks.
 */
public abstract class PurchaseObserver
{
	private final Activity activity;
	private final Handler handler;

	public PurchaseObserver(Activity activity, Handler handler)
	{
		this.activity = activity;
		this.handler = handler;
	}

	public abstract void onSupportChecked(boolean supported);

	/**
	 * quantity is 1 whenever the call comes through ResponseHandler.handlePurchase, which passes
	 * that constant.
	 */
	public abstract void onPurchaseStateChanged(PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);

	public abstract void onPurchaseResponse(Purchase request, ResponseCode responseCode);

	public abstract void onRestoreResponse(RestoreRequest request, ResponseCode responseCode);

	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent)
	{
		try
		{
			// The three zeros leave the intent's flags unchanged; a SendIntentException is only
			// logged, so the caller gets no sign that the page did not open.
			activity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
		}
		catch (IntentSender.SendIntentException e)
		{
			DebugLog.logException("error starting buy page", e);
		}
	}

	void postPurchaseStateChange(final PurchaseState purchaseState, final String itemId, final int quantity, final long purchaseTime, final String developerPayload)
	{
		// The captured values are final so the anonymous Runnable can hold them, and the callback
		// runs later on the handler's thread rather than on the caller's.
		handler.post(new Runnable()
		{
			public void run()
			{
				onPurchaseStateChanged(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}

	void postSupportChecked(final boolean supported)
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				onSupportChecked(supported);
			}
		});
	}
}
