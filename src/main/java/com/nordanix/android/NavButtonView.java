/*
 * On-screen home or back button that draws its icon and turns a completed tap into
 * GameLet.postGoHome or postBackKey. Its size is the icon's intrinsic size passed through
 * GluUtil.scaleTo800, and its touch area is that rectangle measured from the view's top-left
 * corner.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.nordanix.android.bugvillage.R;

public class NavButtonView 
extends View  {
  
  public Drawable icon = null;
  public boolean pressed = false;
  public Rect bounds = new Rect();
  public boolean isHome = false;

  public NavButtonView(Context context, boolean homeButton) {
    super(context);
    isHome = homeButton;
    // isHome picks both the icon and the action a tap sends.
    icon = GluUtil.getCachedDrawable(isHome ? R.drawable.hchome : R.drawable.hcback);

    bounds.top = 0;
    bounds.left = 0;
    bounds.bottom = getButtonHeight();
    bounds.right = getButtonWidth();
    
    setFocusable(true);
    setFocusableInTouchMode(true);
  }

  public int getButtonWidth() {
    return GluUtil.scaleTo800(icon.getIntrinsicWidth());
  }

  public int getButtonHeight() {
    return GluUtil.scaleTo800(icon.getIntrinsicHeight());
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    icon.setBounds(bounds);
    icon.setAlpha(GluUtil.getBaseDensity());
    icon.draw(canvas);

    // Requests the next draw at once, so the icon is redrawn every frame.
    invalidate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // A press starts on ACTION_DOWN; the action fires only if ACTION_UP lands inside bounds, so
    // sliding off the button cancels it.
    if (!pressed && event.getAction() == MotionEvent.ACTION_DOWN) {
      pressed = true;
    }
    else if (pressed && event.getAction() == MotionEvent.ACTION_UP) {
      // Check that action-up was in bounds...
      if (GluUtil.containsPoint(bounds, event.getX(), event.getY())) {
        if (isHome) {
          DebugLog.logWarning("Sending fake HOME event...");
          GameLet.instance.postGoHome();
        }
        else {
          DebugLog.logWarning("Sending fake BACK event...");
          GameLet.instance.postBackKey();
        }
      }
      
      pressed = false;
    }

    // Returning true for every event keeps this view receiving the rest of the gesture after
    // ACTION_DOWN.
    return true;
  }
}
