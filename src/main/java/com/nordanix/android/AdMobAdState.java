package com.nordanix.android;

/**
 * The AdMob provider (network 3, BuildFlags.admobEnabled). No AdMob call is made, so it shows no ad
 * and acts as the placeholder does.
 */
public class AdMobAdState extends PlaceholderAdState
{
	public AdMobAdState()
	{
		adType = 3;
	}
}
