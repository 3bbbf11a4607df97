/*
 * Applies the slot changes of a GluCanvasOverlayGroup on the UI thread. The group posts: 1 (a slot's
 * bounds or visibility changed) and 3 (postLayout) for a new layout, whose onLayout applies every
 * slot's bounds and visibility; 2 (postRefresh) to redraw the group and its views; 0x100|vid
 * (replaceView) to put the slot's current view in place of the child at index vid.
 */
package com.nordanix.android;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

class OverlayHandler extends Handler
{
	private final GluCanvasOverlayGroup group;

	public OverlayHandler(GluCanvasOverlayGroup group)
	{
		this.group = group;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 1:
		case 3:
			group.requestLayout();
			break;
		case 2:
			group.invalidate();
			for (int i = 0; i < group.getChildCount(); ++i)
				group.getChildAt(i).invalidate();
			break;
		default:
			if ((msg.what & 0x100) != 0)
				replaceChild(msg.what & 0xFF);
			break;
		}
	}

	private void replaceChild(int vid)
	{
		View view = ((AdViewSlot) group.views.elementAt(vid)).view;
		DebugLog.logWarning("overlay view " + vid + " replaced");
		group.removeViewAt(vid);
		// A view can have only one parent: take it from any group that still holds it.
		if (view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
		group.addView(view, vid);
		group.requestLayout();
	}
}
