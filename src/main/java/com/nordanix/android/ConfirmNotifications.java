/*
 * CONFIRM_NOTIFICATIONS: tells the Market that the given purchase notifications were handled, so
 * it stops sending them.
 */
package com.nordanix.android;

import android.os.Bundle;
import android.os.RemoteException;

class ConfirmNotifications extends BillingRequest
{
	final String[] notifyIds;

	ConfirmNotifications(int startId, String[] notifyIds)
	{
		super(startId);
		this.notifyIds = notifyIds;
	}

	@Override
	protected long run() throws RemoteException
	{
		Bundle request = sendBillingRequest("CONFIRM_NOTIFICATIONS");
		request.putStringArray("NOTIFY_IDS", notifyIds);
		return readRequestId("CONFIRM_NOTIFICATIONS", GluGoogleIAP.billingService.sendRequest(request));
	}
}
