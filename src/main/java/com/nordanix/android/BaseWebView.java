/*
 * Base of the game's web views (the global-nav page and the internal browser overlay). BACK goes
 * back in the page history and, when there is none, asks the subclass to close the view. While a
 * page loads (navigating, cleared by GluWebViewClient when it has finished), drawProgress paints
 * a thin progress bar.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.webkit.WebView;

public class BaseWebView extends WebView
{
	/** True from a link being followed until its page has finished loading. */
	public boolean navigating = false;
	
	private Paint progressPaint = null;
	
	public BaseWebView(Context context)
	{
		super(context);
		progressPaint = new Paint();
		progressPaint.setColor(0xFF3488C2);
	}
	
	/** Called on BACK when there is no page to go back to. */
	protected void onCloseRequested()
	{
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (canGoBack())
				goBack();
			else
				onCloseRequested();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/** Paints the loading progress along the top (or bottom) edge of the visible area. */
	public void drawProgress(Canvas c, boolean atTop)
	{
		if (!navigating)
			return;
		int barHeight = Math.max(2, GluUtil.scaleTo320(3));
		int top = getScrollY() + (atTop ? 0 : getHeight() - barHeight);
		int width = getWidth() * getProgress() / 100;
		c.drawRect(getScrollX(), top, getScrollX() + width, top + barHeight, progressPaint);
	}
}
