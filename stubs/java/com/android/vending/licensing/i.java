/*
 * Stand-in for the licence checker's policy (obfuscated as com.android.vending.licensing.i).
 * Only the calls the game makes: the constructor, and the static a(u) that registers the listener
 * for the extras of a licence response. The refusing stand-in checker never calls that listener.
 */
package com.android.vending.licensing;

import android.content.Context;

public class i
{
	static u extrasListener = null;

	private final Context context;
	private final g obfuscator;

	public i(Context context, g obfuscator)
	{
		this.context = context;
		this.obfuscator = obfuscator;
	}

	public static void a(u listener)
	{
		extrasListener = listener;
	}
}
