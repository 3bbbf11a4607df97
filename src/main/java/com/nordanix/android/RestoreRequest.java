/*
 * RESTORE_TRANSACTIONS: asks the Market to send every purchase of this user again (as
 * PURCHASE_STATE_CHANGED); its response code goes to the observer.
 */
package com.nordanix.android;

import android.os.Bundle;
import android.os.RemoteException;

import com.nordanix.googleiap.PurchaseVerifier;
import com.nordanix.googleiap.ResponseCode;
import com.nordanix.googleiap.ResponseHandler;

public class RestoreRequest extends BillingRequest
{
	public RestoreRequest()
	{
		super(-1);
	}

	@Override
	protected long run() throws RemoteException
	{
		Bundle request = sendBillingRequest("RESTORE_TRANSACTIONS");
		request.putLong("NONCE", PurchaseVerifier.generateNonce());
		return readRequestId("RESTORE_TRANSACTIONS", GluGoogleIAP.billingService.sendRequest(request));
	}

	@Override
	protected void responseCodeReceived(ResponseCode responseCode)
	{
		ResponseHandler.responseCodeReceived(this, responseCode);
	}
}
