/*
 * A touchable text label shown over the game, sized from the AdViewSlot held at index 4 of the
 * shared overlay group; releasing a press inside it dismisses the overlays with this button's
 * actionId.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class OverlayButton extends View {
    public Paint paint = null;
    public int actionId = -1; // which button
    public String label = null;
    public Rect bounds = new Rect();
    public boolean pressed = false;

    public OverlayButton(Context context, String label, int actionId) {
        super(context);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(ResFileDownloadView.TEXT_SIZE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        this.actionId = actionId;
        this.label = label;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Rebuilds bounds at 0,0 with the slot's width and height, so a slot spanning 10,20 to 210,70
     * gives 0,0 to 200,50. Index 4 must hold an AdViewSlot or the cast throws.
     */
    private void updateBounds() {
        AdViewSlot adViewSlot = (AdViewSlot) GluCanvasOverlayGroup.instance.views.elementAt(4);
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = adViewSlot.bounds.right - adViewSlot.bounds.left;
        bounds.bottom = adViewSlot.bounds.bottom - adViewSlot.bounds.top;
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        updateBounds();
        GluUtil.drawCenteredText(canvas, bounds, pressed ? GluUtil.redColorFilter : GluUtil.grayColorFilter, label, ResFileDownloadView.activeInstance.darkCenterPaint);
        // Asks for another draw at once, so the view keeps redrawing.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	updateBounds();
        // A down starts a press; an up ends it and dismisses only when inside bounds. Every event
        // is consumed.
        if (!pressed && event.getAction() == MotionEvent.ACTION_DOWN) {
            pressed = true;
        } else if (pressed && event.getAction() == MotionEvent.ACTION_UP) {
            if (GluUtil.containsPoint(bounds, event.getX(), event.getY())) {
                GluCanvasOverlayGroup.instance.dismissOverlays(actionId);
            }
            pressed = false;
        }
        return true;
    }
}
