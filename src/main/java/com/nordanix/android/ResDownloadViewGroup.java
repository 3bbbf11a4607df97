/*
 * Holds two full-screen children in a ViewGroup and places them by hand: the resource-download
 * view at index 0 and the fullscreen ad view at index 1. show and hide flip active, set the ad
 * layer and ask for layout through a Handler message. layoutPending folds repeated requests into
 * one until onLayout clears it. All keys are consumed, and a released back key is passed to the
 * download view as a flag.
 */
package com.nordanix.android;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

public class ResDownloadViewGroup extends ViewGroup {
  public static ResDownloadViewGroup instance = null;
  public Vector views;
  public boolean active;
  private boolean layoutPending;
  private Handler handler;

  public ResDownloadViewGroup(Context context) {
    super(context);
    views = new Vector();
    active = false;
    layoutPending = false;
    handler = new ViewHandler(this);
    GluUtil.prepareRootView(this);
    instance = this;
  }

  private void scheduleLayout() {
    if(!layoutPending) {
      // The flag stays set until onLayout runs, so calls in between send no further message.
      layoutPending = true;
      handler.sendEmptyMessage(1);
    }
  }

  public void show() {
    if(BuildFlags.adsEnabled && !active) {
      active = true;
      AdHelper.setAdLayer(7);
      scheduleLayout();
    }
  }

  public void setProgress(int progress) {
    AdHelper.updateAds(progress);
  }

  public void hide() {
    if(BuildFlags.adsEnabled && active) {
      active = false;
      AdHelper.setAdLayer(1);
      scheduleLayout();
    }
  }

  public void initViews() {
    DebugLog.logWarning("initting RDVG");
    AdHelper.createResViewAds();
    // Builds exactly two views; their order matters because onLayout treats index 0 as the
    // download view and index 1 as the ad.
    for(int i = 0; i < 2; i++) {
      DebugLog.logWarning("view " + i);
      switch(i) {
      case 0:
          ResFileDownloadView v = new ResFileDownloadView(GameLet.instance);
          v.init(GluUtil.getScreenWidth(), GluUtil.getScreenHeight());
          views.addElement(v);
          break;
      case 1:
        views.addElement(AdHelper.getFullscreenView());
        AdHelper.setAdLayer(0);
        break;
      default:
        {
          DebugLog.logWarning("View " + i + " not configured for adding to the ResDownloadViewGroup view vector. Expect a crash to happen eventually." );
           continue;
        }
      }
      // Adds the view just appended to the vector at child position i.
      addView((View)views.elementAt(views.size() - 1), i);
    }
    setVisibility(View.VISIBLE);
    setFocusable(true);
    setFocusableInTouchMode(true);
    setClickable(true);
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Consumes every key press so none reach views behind this group.
    return true;
  }

  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Key code 4 is the back key; it only sets a flag on the active download view.
    if(keyCode == KeyEvent.KEYCODE_BACK)
      ResFileDownloadView.activeInstance.backPressed = true;
    return true;
  }

  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    DebugLog.logWarning("RDVG layout...");
    int count = views.size();
    for(int i = 0; i < count; i++) {
      View v = (View)views.elementAt(i);
      int adWidth = active ? AdHelper.getResViewAdWidth() : 0;
      int adHeight = active ? AdHelper.getResViewAdHeight() : 0;
      // The ad is centered at the bottom, its width from getResViewAdWidth and its height from
      // getResViewAdHeight. With screen width 480 and ad width 320 it spans (480-320)>>1 = 80 to
      // (480+320)>>1 = 400. While inactive, index 1 is not laid out and keeps its last bounds.
      if(i == 1 && active)
        v.layout(GluUtil.getScreenWidth() - adWidth >> 1, GluUtil.getScreenHeight() - adHeight, ((GluUtil.getScreenWidth() + adWidth) >> 1), GluUtil.getScreenHeight());
      else
      if(i == 0)
        v.layout(0, 0, GluUtil.getScreenWidth(), GluUtil.getScreenHeight());
    }

    // Cleared after layout so the next show or hide can schedule again.
    layoutPending = false;
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int screenHeight = GluUtil.getScreenHeight();
    int screenWidth = GluUtil.getScreenWidth();
    measureChildren(widthMeasureSpec, heightMeasureSpec);
    setMeasuredDimension(resolveSize(screenWidth, widthMeasureSpec), resolveSize(screenHeight, heightMeasureSpec));
  }

}
