/*
 * Web view shown as overlay 5 of the canvas overlay group. Each new instance becomes the static
 * current one. Closing the page hides overlay 5, and every draw paints a progress indicator and
 * asks for another draw. Key and touch events are logged, then handled by the base class.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GluWebView extends BaseWebView {
   public static GluWebView current = null;

   public Paint paint = null;

   public GluWebView(Context context, AttributeSet attrSet) {
      super(context);
      // The most recently constructed instance replaces any earlier one in current.
      current = this;
      DebugLog.logWarning("Initializing web subview.");
      paint = new Paint();
      paint.setAntiAlias(false);
      paint.setStrokeWidth(1);
      paint.setColor(0xffffffff);
      setWebViewClient(new WebViewClientImpl(this));
   }

   @Override
   protected void onCloseRequested() {
      DebugLog.logWarning("back pressed with empty history");
      GluCanvasOverlayGroup.instance.setViewVisible(5, false);
   }

   public final boolean isBackHandledByOverlay() {
      // Returns false when the overlay group does not exist yet.
      return (GluCanvasOverlayGroup.instance != null && GluCanvasOverlayGroup.instance.isViewVisible(5));
   }

   @Override
   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // drawProgress runs after the base draw so it paints on top; invalidate then requests
      // another draw, so onDraw keeps repeating.
      drawProgress(canvas, true);
      invalidate();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      DebugLog.logWarning("web view pressed=" + keyCode);
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      DebugLog.logWarning("web view released=" + keyCode);
      return super.onKeyUp(keyCode, event);
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      DebugLog.logTouch("web view ", event);
      return super.onTouchEvent(event);
   }
}
