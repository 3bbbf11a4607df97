// Stand-in for the Flurry SDK's internal ad-catalog header view (AppCircle), the head of AdListView. Shows nothing.
package com.flurry.android;

import android.content.Context;
import android.view.View;

class AdHeaderView extends View
{
	AdHeaderView(CatalogActivity activity, Context context)
	{
		super(context);
	}
}
