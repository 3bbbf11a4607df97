/*
 * Focusable view that draws a fixed text inside a 250 by 110 box and consumes every touch, logging
 * each one.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class PlaceholderView extends View
{
    public PlaceholderView(Context context)
    {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Rect bounds = new Rect(0, 0, 250, 110);
        // ResFileDownloadView.activeInstance must be set before the first draw, because its paint
        // is read here.
        GluUtil.drawCenteredText(canvas, bounds, GluUtil.redColorFilter, "blah blah", ResFileDownloadView.activeInstance.darkCenterPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        DebugLog.logWarning("I'm touched by the sentiment.");
        return true;
    }
}
