/*
 * Draws an on-screen cursor, moves it from held D-pad keys and a touchpad stick, and turns
 * centre-key presses into clicks. The key and touch callbacks only record state: held flags,
 * stickX/stickY and click state. onDraw runs every frame, adds that state into
 * positionX/positionY, clamps the result and moves overlay view 12 to follow it. Clicks go first
 * to GluCanvasOverlayGroup and fall back to GameSurfaceView2 pointer events, with the press and
 * the release sent to the same hit view. Because isCursorEnabled returns false, onKey and onTouch
 * return false and setCursorActive does nothing.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.nordanix.android.bugvillage.R;

public class CursorView extends View {

  /**
   * Last constructed view, set in the constructor so other code can reach it.
   */
  public static CursorView instance = null;

  /* -- Cursor image, screen position and size -- */
  private Drawable cursorDrawable = null;

  /**
   * Cursor centre in screen pixels, recomputed from positionX/positionY in clampPosition.
   */
  private int cursorX = 0;
  private int cursorY = 0;

  private int cursorWidth = 2;
  private int cursorHeight = 2;

  /**
   * Cursor position in GluUtil.shiftLeft16 units; motion is added here, and clampPosition turns it
   * into cursorX/cursorY with shiftRight16.
   */
  private int positionX = 0;
  private int positionY = 0;

  /* -- Held directional keys -- */
  private boolean pressedUp = false;
  private boolean pressedDown = false;
  private boolean pressedLeft = false;
  private boolean pressedRight = false;

  /* -- Trackpad stick offsets, in percent -- */
  public int stickX = 0;
  /**
   * Percent offsets in -100..100 set by onTouch from the touchpad and added to the motion every
   * frame; they are zeroed when the finger lifts.
   */
  public int stickY = 0;

  /* -- To keep clicks in sync -- */
  private boolean clickHeld = false;
  /**
   * Index of the overlay view hit at press time, so the release is sent to that same view even if
   * the cursor has moved since.
   */
  private int clickedView = -1;

  /**
   * Time of the previous onDraw, used to turn elapsed wall-clock time into movement.
   */
  private long lastFrameTime = 0;

  public CursorView(Context context) {
      super(context);
      instance = this;

      cursorDrawable = GluUtil.getCachedDrawable(R.drawable.glucursor);

      // The cursor starts at the screen centre.
      cursorX = GluUtil.getScreenWidth() >> 1;
      cursorY = GluUtil.getScreenHeight() >> 1;

      positionX = GluUtil.shiftLeft16(cursorX);
      positionY = GluUtil.shiftLeft16(cursorY);

      // The cursor is one sixteenth of the screen height tall and keeps the drawable's aspect
      // ratio: on a 480-pixel-high screen with a 20x32 image it is 30 high and 30*20/32 = 18 wide.
      cursorHeight = GluUtil.getScreenHeight() >> 4;
      cursorWidth = (cursorHeight * cursorDrawable.getIntrinsicWidth()) / cursorDrawable.getIntrinsicHeight();
  }

  /* -- 80% of the smaller screen side per second at a direction of 100 -- */
  private int computeStep(int direction, int deltaMs) {
      // The 80L moves the arithmetic into long so the shifted size times 80 cannot overflow int.
      // With a 480-pixel short side and direction 60 the speed is 480*0.8*0.6, about 230 pixels
      // per second, or roughly 3.7 pixels in a 16 ms frame. Integer division truncates toward
      // zero, so very small steps become 0.
      return (int) (GluUtil.shiftLeft16(Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight())) * 80L / 100L * deltaMs / 1000L * direction / 100);
  }

  /* -- Controls click actions initiated by cursor -- */
  private void setClickDown(boolean active) {
    // clickHeld turns a repeated press or release into a no-op. A release is sent to the view
    // recorded at press time; if the overlay does not take it, the game surface gets ACTION_UP at
    // the cursor.
    if(!active && clickHeld) {
        if(!GluCanvasOverlayGroup.instance.dispatchTouch(clickedView, active, cursorX, cursorY)) {
          GameSurfaceView2.instance.dispatchPointer(MotionEvent.ACTION_UP, cursorX, cursorY, 1024);
        }
        
        clickHeld = false;
    }
    else if(active && !clickHeld) {
        // On a press, live game pointers are released first so the cursor's synthetic pointer is
        // the only one down; then the overlay is hit-tested at the cursor centre.
        GameSurfaceView2.instance.releaseAllPointers();

        clickedView = GluCanvasOverlayGroup.instance.hitTest(cursorX, cursorY);

        if(!GluCanvasOverlayGroup.instance.dispatchTouch(clickedView, active, cursorX, cursorY)) {
          GameSurfaceView2.instance.dispatchPointer(MotionEvent.ACTION_DOWN, cursorX, cursorY, 1024);
        }
        
        clickHeld = true;
    }
  }

  public static boolean isCursorEnabled() {
      return false;
  }
  
  // Callback from GLU Canvas
  public boolean onTouch(MotionEvent event) {
    boolean handled = false;
    
    // Only touchpad events on Sony R800 quirk devices are consumed, and only while the cursor is
    // enabled and shown.
    if(handleTouch(event)) {
      int action = event.getAction();

      if (DeviceQuirks.isSonyR800() && KeyMapper.isTouchpadEvent(event)) {
        int x = 0;
        int y = 0;

        switch (action) {
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_MOVE:
            // Pad coordinates are taken relative to the point 180,180, with y negated. y is
            // limited to -180..180; x below -180 becomes -180, and x from 181 to 230 becomes 180.
            // Each axis is then scaled to percent: getX 270 gives x 90 and stickX 50.
            x = (int) (event.getX() - 180.0F);
            y = -(int) (event.getY() - 180.0F);

            if (x < -180) {
              x = -180;
            }
            else if (x <= 230 && x > 180) {
              x = 180;
            }

            if (y < -180) {
              y = -180;
            }
            else if (y > 180) {
              y = 180;
            }

            stickX = (x * 100) / 180;
            stickY = (y * 100) / 180;
          // DOWN and MOVE fall through into this case, but the check keeps their new values. Only
          // UP and POINTER_UP reset the stick; other actions leave it as it was.
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_POINTER_UP:
            if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
              stickX = 0;
              stickY = 0;
            }
        }

        handled = true;
      }
    }

    return handled;
  }

  // Callback from GLU Canvas
  public boolean onKey(KeyEvent event) {
    boolean handled = false;

    if(isCursorEnabled() && isCursorShown()) {
      int keyCode = event.getKeyCode();
      boolean active = (event.getAction() == KeyEvent.ACTION_DOWN);

      // Press and release of the centre key become click down and up; key repeats are absorbed by
      // the clickHeld checks in setClickDown.
      if(DeviceQuirks.isSonyR800() && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
        DebugLog.logWarning("Cursor click.");
        setClickDown(active);

        handled = true;
      }
      else if (DeviceQuirks.isSonyR800()) {
        if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
          pressedUp = active;
          handled = true;
        }
        else  if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
          pressedDown = active;
          handled = true;
        }
        else  if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
          pressedLeft = active;
          handled = true;
        }
        else  if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
          pressedRight = active;
          handled = true;
        }
      }
    }

    return handled;
  }
  
  private boolean handleTouch(MotionEvent event) {
    boolean result = false;
    
    if(isCursorEnabled() && isCursorShown()) {    
      result = (DeviceQuirks.isSonyR800() && KeyMapper.isTouchpadEvent(event));
    }
    
    return result;
  }

  /**
   * Keeps the position between 0 and one shiftLeft16(1) below the screen edge, derives the pixel
   * centre, then moves overlay view 12 so the image is centred on the cursor.
   */
  private void clampPosition() {
    if (positionX < 0) {
      positionX = 0;
    }
    else if (positionX >= GluUtil.shiftLeft16(GluUtil.getScreenWidth())) {
      positionX = GluUtil.shiftLeft16(GluUtil.getScreenWidth()) - GluUtil.shiftLeft16(1);
    }

    if (positionY < 0) {
      positionY = 0;
    }
    else if (positionY >= GluUtil.shiftLeft16(GluUtil.getScreenHeight())) {
      positionY = GluUtil.shiftLeft16(GluUtil.getScreenHeight()) - GluUtil.shiftLeft16(1);
    }

    cursorX = GluUtil.shiftRight16(positionX);
    cursorY = GluUtil.shiftRight16(positionY);

    GluCanvasOverlayGroup.instance.moveView(12, getCursorLeft(), getCursorTop());
  }

  public void setCursorActive(boolean active) {
      if(isCursorEnabled()) {
        GluCanvasOverlayGroup.instance.setViewVisible(12, active);
      }
  }

  public int getCursorLeft() {
    // Centres the image on the cursor: with cursorX 400 and width 18, left is 391 and right is 391
    // + 18 - 1 = 408.
    return cursorX - (cursorWidth >> 1);
  }

  public int getCursorTop() {
    return cursorY - (cursorHeight >> 1);
  }

  public int getCursorRight() {
    return getCursorLeft() + cursorWidth - 1;
  }

  public int getCursorBottom() {
    return getCursorTop() + cursorHeight - 1;
  }

  public boolean isCursorShown() {
    return getVisibility() == View.VISIBLE;
  }
  
  /* -- Draw the cursor and move it by the held directions -- */
  @Override
  public void onDraw(Canvas canvas) {
    long currentTime = System.currentTimeMillis();
    // onWindowVisibilityChanged resets lastFrameTime, so time spent hidden does not turn into one
    // large step.
    int deltaMs = (int) (currentTime - lastFrameTime);

    lastFrameTime = currentTime;

    // On R800 devices with the keyboard closed the cursor is neither drawn nor moved; only a
    // redraw is requested, so the check repeats next frame.
    if(DeviceQuirks.isSonyR800() && GameLet.instance != null && !GameLet.instance.isKeyboardOpen())
    {
        invalidate();
    }
    else {
      // The image is drawn at the view origin; the view itself is placed by moveView in
      // clampPosition.
      cursorDrawable.setBounds(0, 0, cursorWidth - 1, cursorHeight - 1);
      cursorDrawable.setAlpha(0xE0); 
      cursorDrawable.draw(canvas);

      int directionY = 0;
      int directionX = 0;

      // Each held key adds ±60 to its axis, so opposite keys cancel and key motion runs at 60% of
      // the stick's full-deflection speed.
      if (pressedUp) {
        directionY -= 60;
      }
      if (pressedDown) {
        directionY += 60;
      }

      if (pressedLeft) {
        directionX -= 60;
      }
      if (pressedRight) {
        directionX += 60;
      }

      positionX += computeStep(directionX, deltaMs);
      positionY += computeStep(directionY, deltaMs);

      positionX += computeStep(stickX, deltaMs);
      positionY += computeStep(stickY, deltaMs);

      clampPosition();
      // Requests the next frame, which keeps movement running continuously.
      invalidate();
    }
  }

  @Override
  public void onWindowVisibilityChanged(int visibility) {
    DebugLog.logWarning("cursor visibility changed: " + GluUtil.visibilityName(visibility));
    // Resets the frame clock so the first delta after a visibility change is small. It then
    // releases the held click and all game pointers so no input stays stuck down.
    lastFrameTime = System.currentTimeMillis();
    
    if(GameSurfaceView2.instance != null) {
        // Release all game input
        setClickDown(false);
        GameSurfaceView2.instance.releaseAllPointers();
    }

    super.onWindowVisibilityChanged(visibility);
  }
}
