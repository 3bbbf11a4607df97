/*
 * GET_PURCHASE_INFORMATION: asks the Market for the signed data of the given notifications; it
 * arrives as PURCHASE_STATE_CHANGED and must carry the nonce sent here.
 */
package com.nordanix.android;

import android.os.Bundle;
import android.os.RemoteException;

import com.nordanix.googleiap.PurchaseVerifier;

class GetPurchaseInformation extends BillingRequest
{
	final String[] notifyIds;

	GetPurchaseInformation(int startId, String[] notifyIds)
	{
		super(startId);
		this.notifyIds = notifyIds;
	}

	@Override
	protected long run() throws RemoteException
	{
		Bundle request = sendBillingRequest("GET_PURCHASE_INFORMATION");
		request.putLong("NONCE", PurchaseVerifier.generateNonce());
		request.putStringArray("NOTIFY_IDS", notifyIds);
		return readRequestId("GET_PURCHASE_INFORMATION", GluGoogleIAP.billingService.sendRequest(request));
	}
}
