/*
 * Stand-in for the Market licence checker's callback interface (LicenseCheckerCallback of the
 * licence verification library, obfuscated as com.android.vending.licensing.e). Only the calls
 * the game makes: a() = allow, a(w) = application error, b() = don't allow.
 */
package com.android.vending.licensing;

public interface e
{
	void a();

	void a(w error);

	void b();
}
