// Stand-in for Google's AdSense for Mobile Apps ad view (com.google.ads.GoogleAdView). Shows no ad; keeps the
// last request's spec.
package com.google.ads;

import android.content.Context;
import android.view.View;

public class GoogleAdView extends View
{
	/** The spec of the last ad requested (null: none yet). */
	public AdSenseSpec spec = null;

	public GoogleAdView(Context context)
	{
		super(context);
	}

	public void showAds(AdSenseSpec spec)
	{
		this.spec = spec;
	}
}
