// Stand-in for the AdMarvel SDK's analytics sessions (com.admarvel.android.ads.AdMarvelAnalytics). Sends nothing.
package com.admarvel.android.ads;

import android.content.Context;

public class AdMarvelAnalytics
{
	public static void onStartSession(Context context, String key)
	{
	}

	public static void onEndSession(Context context)
	{
	}
}
