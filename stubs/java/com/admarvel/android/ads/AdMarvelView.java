// Stand-in for the AdMarvel SDK's ad view (com.admarvel.android.ads.AdMarvelView). It shows no ad: a
// request keeps its site ID, reports itself to the listener and then fails with NO_AD_FOUND.
package com.admarvel.android.ads;

import android.content.Context;
import android.view.View;

import java.util.Map;

public class AdMarvelView extends View
{
	private h listener = null;
	/** The site ID of the last ad requested (null: none yet). */
	public String siteId = null;

	public AdMarvelView(Context context)
	{
		super(context);
	}

	public static void initialize(Context context, Map networkKeys, Map options)
	{
	}

	public static void uninitialize(Context context, Map networkKeys)
	{
	}

	public void requestNewAd(Map params, String partnerId, String siteId)
	{
		this.siteId = siteId;
		if (listener != null)
		{
			listener.b(this);
			listener.a(this, 0, AdMarvelUtils.ErrorReason.NO_AD_FOUND);
		}
	}

	public void setAdMarvelBackgroundColor(int color)
	{
	}

	public void setTextBackgroundColor(int color)
	{
	}

	public void setTextBorderColor(int color)
	{
	}

	public void setTextFontColor(int color)
	{
	}

	public void setListener(h listener)
	{
		this.listener = listener;
	}
}
