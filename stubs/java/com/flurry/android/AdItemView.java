// Stand-in for the Flurry SDK's internal ad-catalog item view (AppCircle), listed by AdListView. Shows no ad.
package com.flurry.android;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

class AdItemView extends View
{
	// The ad an item view shows; it only keeps the events logged against it.
	static final class Ad
	{
		final List events = new ArrayList();

		void addEvent(AdEvent event)
		{
			events.add(event);
		}
	}

	private final Ad ad = new Ad();

	AdItemView(Context context)
	{
		super(context);
	}

	Ad getAd()
	{
		return ad;
	}
}
