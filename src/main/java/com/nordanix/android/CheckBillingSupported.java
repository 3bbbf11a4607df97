/*
 * Asks the billing service whether in-app billing is supported and records the answer. run builds
 * the request bundle, sends it and reads the reply directly, logs the response code, and sets the
 * shared support flag; the constructor passes -1 to the base request.
 */
package com.nordanix.android;

import android.os.Bundle;
import android.os.RemoteException;

import com.nordanix.googleiap.BillingConstants;
import com.nordanix.googleiap.BillingSupport;
import com.nordanix.googleiap.ResponseCode;

public class CheckBillingSupported extends BillingRequest
{
	public CheckBillingSupported()
	{
		super(-1);
		GluGoogleIAP.log("~~ CheckBillingSupported");
	}
	
	@Override
	protected long run() throws RemoteException
	{
		GluGoogleIAP.log("Running CheckBillingSupported");

		Bundle request = sendBillingRequest("CHECK_BILLING_SUPPORTED");
		GluGoogleIAP iap = GluGoogleIAP.instance;
		
		Bundle response = GluGoogleIAP.billingService.sendRequest(request);
		int responseCode = response.getInt("RESPONSE_CODE");
		
		GluGoogleIAP.log("CheckBillingSupported response code: " + ResponseCode.fromCode(responseCode) + "  packageID="+GameLet.instance.packageName);
		// Billing counts as supported only when the code equals the ordinal of RESULT_OK.
		BillingSupport.setSupported(responseCode == ResponseCode.RESULT_OK.ordinal());
		return BillingConstants.DEFAULT_REQUEST_ID;
	}
}
