/*
 * Stand-in for PayPal's MEP library entry point (obfuscated as com.paypal.android.MEP.r). It never
 * pays: a checkout returns a plain Intent that opens nothing and never calls its listener, so the
 * game hears back only through the activity result the host delivers, or its own timeout.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public class r
{
	private static r instance = null;

	/** Initialises the library for an app id and server; returns the instance. */
	public static r a(Context context, String appId, int server)
	{
		instance = new r();
		return instance;
	}

	/** The instance made by a(Context, String, int), or null. */
	public static r a()
	{
		return instance;
	}

	/** Sets the language. */
	public void a(String language)
	{
	}

	/** Sets whether the library shows its own error dialogs. */
	public void b(boolean show)
	{
	}

	/** Checkout of a simple payment. */
	public Intent a(s payment, Context context, f listener)
	{
		return new Intent();
	}

	/** Checkout of a payment to several receivers. */
	public Intent a(e payment, Context context, f listener)
	{
		return new Intent();
	}
}
