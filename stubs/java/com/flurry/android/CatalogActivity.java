// Stand-in for the Flurry SDK's ad-catalog activity (AppCircle), the owner of AdListView. Never started;
// its catalog makes no ad views.
package com.flurry.android;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CatalogActivity extends Activity
	implements View.OnClickListener
{
	// The catalog entry picked by the user.
	static final class Entry
	{
		AdInfo adInfo;
	}

	// The catalog's source of ad views.
	static final class AdCatalog
	{
		List createAdViews(Context context, List hooks, Long adId, int count, boolean flag)
		{
			return new ArrayList();
		}
	}

	Entry selectedEntry;
	AdCatalog adManager = new AdCatalog();
	private long startTime = System.currentTimeMillis();

	public void onClick(View view)
	{
	}

	static long access$2300(CatalogActivity activity)
	{
		return activity.startTime;
	}
}
