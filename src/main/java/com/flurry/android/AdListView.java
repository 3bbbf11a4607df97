/*
 * A vertical list of ad item views under a clickable header, owned by a CatalogActivity. The
 * constructor asks the activity's ad manager for item views, and populate rebuilds all children
 * each time: the header first, then the items only while expanded. toggleExpanded and refresh both
 * go through populate, either reusing or replacing the stored item list.
 */
package com.flurry.android;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class AdListView extends LinearLayout
{

    public AdListView(CatalogActivity activity1, Context context)
    {
        super(context);
        expanded = true;
        adViews = new ArrayList();
        activity = activity1;
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.TOP);
        headerView = new AdHeaderView(activity1, context);
        headerView.setId(0x2712);
        headerView.setOnClickListener(activity1);
        populate(createAds(context), expanded);
    }

    /**
     * A null list keeps the previously stored item views; each item added while expanded also
     * records an AdEvent of type 3 on its ad, so every expand or refresh logs again.
     */
    private void populate(List list, boolean flag)
    {
        removeAllViews();
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutparams.setMargins(0, 0, 0, 0);
        addView(headerView, layoutparams);
        if(list != null)
        {
            adViews.clear();
            adViews.addAll(list);
        }
        if(flag)
        {
            AdItemView adItemView;
            for(Iterator iterator = adViews.iterator(); iterator.hasNext(); adItemView.getAd().addEvent(new AdEvent((byte)3, CatalogActivity.access$2300(activity))))
            {
                adItemView = (AdItemView)iterator.next();
                addView(adItemView, layoutparams);
            }

        }
        refreshDrawableState();
    }

    /**
     * Requests ad views for the names hook0 to hook2, passing the selected entry's ad id or null
     * when nothing is selected, and makes the activity each view's click listener.
     */
    final List createAds(Context context)
    {
        ArrayList hooks = new ArrayList();
        for(int l = 0; l < 3; l++)
            hooks.add((new StringBuilder()).append("hook").append(l).toString());

        AdInfo adInfo;
        if(activity.selectedEntry == null)
            adInfo = null;
        else
            adInfo = activity.selectedEntry.adInfo;
        Long adId;
        if(adInfo != null)
            adId = Long.valueOf(adInfo.adId);
        else
            adId = null;
        List itemViews = activity.adManager.createAdViews(context, hooks, adId, 1, true);
        AdItemView adItemView;
        for(Iterator iterator = itemViews.iterator(); iterator.hasNext(); adItemView.setOnClickListener(activity))
            adItemView = (AdItemView)iterator.next();

        return itemViews;
    }

    final void toggleExpanded()
    {
        // Collapsing leaves only the header.
        expanded = !expanded;
        populate(null, expanded);
    }

    final void refresh(List list)
    {
        populate(list, expanded);
    }

    final List getAdViews()
    {
        return adViews;
    }

    private View headerView;
    private List adViews;
    private boolean expanded;
    private CatalogActivity activity;
}
