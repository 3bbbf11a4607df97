// Stand-in for the Tapjoy connect SDK's points listener (obfuscated name com.tapjoy.bs).
package com.tapjoy;

public interface bs
{
	void a(String currencyName, int total);

	void b(String error);
}
