/*
 * Paints black over GluUtil's reported screen size; returning true from onTouchEvent claims every
 * gesture, including the ACTION_DOWN that starts it.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/* -- Full-screen black view that swallows all touches -- */
public class FillView extends View {
    
    public Paint paint = null;
    
    public FillView(Context context) {
        super(context);
        
        paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setAntiAlias(false);
        paint.setColor(Color.BLACK);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, GluUtil.getScreenWidth(), GluUtil.getScreenHeight(), paint);
        
        // Requests another draw at once, so the fill repeats every frame.
        invalidate();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consume all events
        return true;
    }
}
