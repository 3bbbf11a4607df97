/*
 * Stand-in for the Market billing service interface (in-app billing v2, IMarketBillingService,
 * obfuscated as com.android.vending.a.b). Only the call the game makes.
 */
package com.android.vending.a;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface b extends IInterface
{
	Bundle sendRequest(Bundle request) throws RemoteException;
}
