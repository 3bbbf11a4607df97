/*
 * Receives billing callbacks from PurchaseObserver and turns them into state on the shared
 * GluGoogleIAP.instance or into PaymentManager notifications. purchaseResult records the outcome
 * of the purchase the app is waiting on: 1 is written for purchased, 2 for failed and 3 for user
 * cancelled. Purchase state changes are handled under GluGoogleIAP.lock. A PURCHASED or CANCELED
 * state while hasPendingPurchase is true sets purchaseResult; otherwise it goes to
 * PaymentManager's async notifications.
 */
package com.nordanix.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;

import com.nordanix.googleiap.PurchaseObserver;
import com.nordanix.googleiap.PurchaseState;
import com.nordanix.googleiap.ResponseCode;

class GoogleIapObserver extends PurchaseObserver
{
	public GoogleIapObserver(Handler handler)
	{
		super(GameLet.instance, handler);
	}

	@Override
	public void onPurchaseResponse(Purchase request, ResponseCode responseCode)
	{
		GluGoogleIAP.log(request.productId + ": " + responseCode);
		// RESULT_OK only means the request reached the server. The actual outcome arrives later
		// through onPurchaseStateChanged, so purchaseResult is left untouched here.
		if (responseCode == ResponseCode.RESULT_OK)
		{
			GluGoogleIAP.log("Purchase successfully sent to server.");
		}
		else if (responseCode == ResponseCode.RESULT_USER_CANCELED)
		{
			GluGoogleIAP.log("User cancelled.");
			GluGoogleIAP.instance.purchaseResult = 3;
		}
		else
		{
			GluGoogleIAP.log("Purchase failed.");
			GluGoogleIAP.instance.purchaseResult = 2;
		}
	}
	
	@Override
	public void onRestoreResponse(RestoreRequest request, ResponseCode responseCode)
	{
		GluGoogleIAP.log("completed RestoreTransactions request = " + responseCode);
		// A successful restore sets the "db_initialized" flag in the activity's private
		// preferences, and commit writes it synchronously.
		if (responseCode == ResponseCode.RESULT_OK)
		{
        	SharedPreferences.Editor editor = GameLet.instance.getPreferences(Activity.MODE_PRIVATE).edit();
        	editor.putBoolean("db_initialized", true);
        	editor.commit();
		}
	}

	@Override
	public void onPurchaseStateChanged(PurchaseState purchaseState, String itemId, int quantity, long purchaseTime,
			String developerPayload)
	{
		GluGoogleIAP.log("onPurchaseStateChange() itemId: "	+ itemId + 
				" state=" + purchaseState +
				" quantity=" + quantity +
				" developerPayload=" + GluUtil.nullToLiteral(developerPayload));
        synchronized (GluGoogleIAP.lock)
        {
			// Test product ids are swapped only while DebugLog.handler.pendingSku is set. The
			// rewritten itemId is then the one matched and saved below.
			if (DebugLog.handler.pendingSku != null)
			{
				DebugLog.fail("Still no hack for you!");

	        	// Hack for Google IAP test accounts: map test product ids to the saved product id
	        	if (itemId.equals("android.test.purchased") ||
	        			itemId.equals("android.test.canceled") ||
	        			itemId.equals("android.test.refunded") ||
	        			itemId.equals("android.test.item_unavailable"))
	        	{
					itemId = GluGoogleIAP.instance.currentProductId;
	        	}
			}

        	if (purchaseState == PurchaseState.PURCHASED)
        	{
				boolean inTransaction = GluGoogleIAP.instance.hasPendingPurchase();
				GluGoogleIAP.log("transactionInProgress()=" + inTransaction + "    itemId=" + itemId +
					"    m_savedProductId=" + GluGoogleIAP.instance.currentProductId);
				// A purchase counts as the awaited one only when a purchase is pending and the ids
				// match. Any other purchase is reported through notifyAsyncSuccess instead.
				if (GluGoogleIAP.instance.hasPendingPurchase() && itemId.equals(GluGoogleIAP.instance.currentProductId))
				{
					GluGoogleIAP.instance.purchaseResult = 1;
				}
				else
				{
					PaymentManager.notifyAsyncSuccess();
				}
				// This runs in both branches, so every PURCHASED notification is recorded with its
				// purchase time.
				GluGoogleIAP.instance.savePurchase(itemId, purchaseTime);
            } 
            else if (purchaseState == PurchaseState.REFUNDED)
            {
				// A refund goes to saveRequest rather than savePurchase and leaves purchaseResult
				// unchanged.
				GluGoogleIAP.instance.saveRequest(itemId, purchaseTime);
            } 
            else if (purchaseState == PurchaseState.CANCELED)
            {
                GluGoogleIAP.log("Purchase failed to be processed.");
				if (GluGoogleIAP.instance.hasPendingPurchase())
				{
					GluGoogleIAP.instance.purchaseResult = 2;
				}
				else
				{
					PaymentManager.notifyAsyncFailure();
				}
			}
        }
	}

	@Override
	public void onSupportChecked(boolean supported)
	{
		GluGoogleIAP.log("supported: " + supported);
		// started is set whether or not billing is supported, so it marks that the check finished,
		// not that it succeeded.
		GluGoogleIAP.instance.billingSupported = supported;
		GluGoogleIAP.instance.started = true;
	}
}
