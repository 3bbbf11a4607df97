/*
 * Pairs an overlay View with a numeric view type, a screen rectangle and a visibility flag, and
 * forwards touches to the view. setBounds and setVisible report whether anything changed, so
 * callers can skip work when nothing did. The visibility flag is bookkeeping only and never alters
 * the View itself.
 */
package com.nordanix.android;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class AdViewSlot
{
    /**
     * Starts as a 1x1 rectangle at the origin until setBounds is called.
     */
    public Rect bounds  = new Rect(0, 0, 1, 1);
    public boolean visible = false;

    public View view = null;
    public int  viewType = -1;

    public AdViewSlot(View v, int vt)
    {
        DebugLog.logWarning("v=" + ((v==null) ? "null" : "not null"));
        view     = v;
        viewType = vt;
        // visible already starts false, so this call changes nothing and returns false.
        setVisible(false);
    }

    /**
     * Maps the type code to a debug name; any code outside 0 to 13 yields UNKNOWN.
     */
    public String getViewName()
    {
        String s = "UNKNOWN";
        switch (viewType)
        {
        case 0  : s = "VIEW_IAP_VIEW"              ; break;
        case 1  : s = "VIEW_BANNER_AD"             ; break;
        case 2  : s = "VIEW_LARGE_AD_BACKGROUND"   ; break;
        case 4  : s = "VIEW_LARGE_AD_CLOSE_BUTTON" ; break;
        case 5  : s = "VIEW_INTERNAL_WEB_VIEW"     ; break;
        case 6  : s = "VIEW_TEST_VIEW"             ; break;
        case 7  : s = "VIEW_ALERT_VIEW"            ; break;
        case 8  : s = "VIEW_DEBUG_WATERMARK"       ; break;
        case 9  : s = "VIEW_DEBUG_CONSOLE"         ; break;
        case 10 : s = "VIEW_HONEYCOMB_HOME_BUTTON" ; break;
        case 11 : s = "VIEW_HONEYCOMB_BACK_BUTTON" ; break;
        case 12 : s = "VIEW_GLU_CURSOR"            ; break;
        case 3  : s = "VIEW_INTERSTITIAL_AD"       ; break;
        case 13 : s = "VIEW_COUNT"                 ; break;
        }
        return s;
    }

    public boolean setBounds(int x, int y, int w, int h)
    {
        // The third and fourth arguments are stored as the right and bottom edges, so callers pass
        // coordinates rather than sizes. For example, setBounds(10, 20, 110, 70) gives a 100 by 50
        // rectangle.
        boolean updated = ! ((bounds.top    == y) && (bounds.bottom == h) &&
                             (bounds.left   == x) && (bounds.right  == w));
        if (updated)
        {
            bounds.top    = y;
            bounds.bottom = h;
            bounds.left   = x;
            bounds.right  = w;
        }
        return updated;
    }

    public boolean dispatchTouch(MotionEvent event)
    {
        boolean inside = false;

        if (view.getVisibility() == View.VISIBLE)
        {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // The event is still dispatched to the view when the point lies outside the bounds.
            // The result is true only when the view consumed the event and the point is inside; a
            // hidden view receives nothing and the method returns false.
            inside = GluUtil.containsPoint(bounds, x, y);
            inside = (view.dispatchTouchEvent(event) && inside);

        }
        return inside;
    }

    public boolean setVisible(boolean v)
    {
        boolean updated = !(visible == v);
        if (updated)
        {
            visible = v;
        }

        return updated;
    }
}
