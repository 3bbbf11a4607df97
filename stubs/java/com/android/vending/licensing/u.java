/*
 * Stand-in for the licence checker's listener for the extras of a licence response (obfuscated as
 * com.android.vending.licensing.u). The refusing stand-in checker never delivers extras, so a(Map)
 * is never called from here.
 */
package com.android.vending.licensing;

import java.util.Map;

public abstract class u
{
	public u()
	{
	}

	public abstract void a(Map extras);
}
