/*
 * REQUEST_PURCHASE for one product: starts the Market buy page that the service returns. Without
 * a buy page the immediate response code is reported to the observer as the result.
 */
package com.nordanix.android;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.nordanix.googleiap.BillingConstants;
import com.nordanix.googleiap.ResponseCode;
import com.nordanix.googleiap.ResponseHandler;

public class Purchase extends BillingRequest
{
	public final String productId;

	public Purchase(String productId)
	{
		super(-1);
		this.productId = productId;
	}

	@Override
	protected long run() throws RemoteException
	{
		Bundle request = sendBillingRequest("REQUEST_PURCHASE");
		request.putString("ITEM_ID", productId);
		Bundle response = GluGoogleIAP.billingService.sendRequest(request);
		PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
		if (pendingIntent == null)
		{
			GluGoogleIAP.log("no buy page for " + productId);
			responseCodeReceived(ResponseCode.fromCode(response.getInt("RESPONSE_CODE", ResponseCode.RESULT_ERROR.ordinal())));
			return BillingConstants.DEFAULT_REQUEST_ID;
		}
		ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());
		return readRequestId("REQUEST_PURCHASE", response);
	}

	@Override
	protected void responseCodeReceived(ResponseCode responseCode)
	{
		ResponseHandler.responseCodeReceived(this, responseCode);
	}
}
