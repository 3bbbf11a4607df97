// Stand-in for the Google AdMob SDK's (4.x) internal logger (com.google.ads.util), used by unnamed.RefreshTask.
package com.google.ads.util;

import android.util.Log;

public final class a_2
{
	public static void a(String msg)
	{
		Log.d("Ads", msg);
	}
}
