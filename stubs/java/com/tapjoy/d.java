// Stand-in for the Tapjoy connect SDK's featured-app listener (obfuscated name com.tapjoy.d).
package com.tapjoy;

public interface d
{
	void a(bv featuredApp);

	void a(String error);
}
