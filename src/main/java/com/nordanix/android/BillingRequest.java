/*
 * One request to the Market billing service. runRequest() sends it at once when the service is
 * bound, or binds the service and queues the request in GluGoogleIAP.pendingRequests, which
 * GluGoogleIAP.tick() runs once the connection is up. A request that will get an asynchronous
 * RESPONSE_CODE is kept in GluGoogleIAP.requestsById under its request id.
 */
package com.nordanix.android;

import android.os.Bundle;
import android.os.RemoteException;

import com.nordanix.googleiap.BillingConstants;
import com.nordanix.googleiap.ResponseCode;

abstract class BillingRequest
{
	private final int startId;
	protected long requestId = BillingConstants.DEFAULT_REQUEST_ID;

	BillingRequest(int startId)
	{
		this.startId = startId;
	}

	int getStartId()
	{
		return startId;
	}

	/** Returns false only when the service is not bound and cannot be bound. */
	boolean runRequest()
	{
		if (runIfConnected())
		{
			return true;
		}
		if (GluGoogleIAP.instance != null && GluGoogleIAP.instance.bindToMarketBillingService())
		{
			GluGoogleIAP.pendingRequests.add(this);
			return true;
		}
		return false;
	}

	/** Sends the request if the service is bound; false when it is not (or it died). */
	boolean runIfConnected()
	{
		if (GluGoogleIAP.billingService != null)
		{
			try
			{
				requestId = run();
				if (requestId >= 0)
				{
					GluGoogleIAP.requestsById.put(Long.valueOf(requestId), this);
				}
				return true;
			}
			catch (RemoteException e)
			{
				GluGoogleIAP.log("billing service died: " + e);
				GluGoogleIAP.billingService = null;
			}
		}
		return false;
	}

	/** Sends the request; returns its request id, or DEFAULT_REQUEST_ID if no response will follow. */
	protected abstract long run() throws RemoteException;

	/** Called with the asynchronous RESPONSE_CODE for this request. */
	protected void responseCodeReceived(ResponseCode responseCode)
	{
	}

	/** The bundle every billing request starts with. */
	protected Bundle sendBillingRequest(String method)
	{
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", GameLet.instance.packageName);
		return request;
	}

	/** Logs the immediate response code and returns the request id of the response. */
	protected long readRequestId(String method, Bundle response)
	{
		GluGoogleIAP.log(method + " response code: " + ResponseCode.fromCode(response.getInt("RESPONSE_CODE", ResponseCode.RESULT_ERROR.ordinal())));
		return response.getLong("REQUEST_ID", BillingConstants.DEFAULT_REQUEST_ID);
	}
}
