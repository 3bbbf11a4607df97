// Stand-in for the AdMarvel SDK's ad-view listener (obfuscated name com.admarvel.android.ads.h).
package com.admarvel.android.ads;

public interface h
{
	// ad received
	void a(AdMarvelView view);

	// no ad received
	void a(AdMarvelView view, int errorCode, AdMarvelUtils.ErrorReason reason);

	// ad clicked
	void a(AdMarvelView view, String url);

	// ad requested
	void b(AdMarvelView view);

	// ad closed
	void q();

	// ad expanded
	void r();
}
