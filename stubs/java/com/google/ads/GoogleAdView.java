// Stand-in for Google's AdSense for Mobile Apps ad view (com.google.ads.GoogleAdView). Shows no ad.
package com.google.ads;

import android.content.Context;
import android.view.View;

public class GoogleAdView extends View
{
	public GoogleAdView(Context context)
	{
		super(context);
	}

	public void showAds(AdSenseSpec spec)
	{
	}
}
