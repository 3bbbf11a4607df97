// Stand-in for the AdMarvel SDK's constants (com.admarvel.android.ads.AdMarvelUtils): the failure reason
// and the networks AdMarvel mediates.
package com.admarvel.android.ads;

public class AdMarvelUtils
{
	public enum ErrorReason
	{
		NO_AD_FOUND
	}

	public enum SDKAdNetwork
	{
		MILLENNIAL, ADMOB, GREYSTRIPE
	}
}
