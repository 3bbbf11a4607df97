/*
 * Stand-in for the Market licence checker (LicenseChecker, obfuscated as
 * com.android.vending.licensing.v). There is no licence server here: a(e) always refuses, at once,
 * by calling the callback's b() (don't allow). It never grants a licence and never delivers extras.
 */
package com.android.vending.licensing;

import android.content.Context;

public class v
{
	private final Context context;
	private final i policy;
	private final String publicKey;

	public v(Context context, i policy, String publicKey)
	{
		this.context = context;
		this.policy = policy;
		this.publicKey = publicKey;
	}

	public void a(e callback)
	{
		callback.b();
	}
}
