/*
 * Draws a title bar by tiling the titlebar drawable across its width and writing the title 10
 * pixels in, vertically centered. Its height is fixed to the scaled tile height no matter what
 * bounds it is given.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.nordanix.android.bugvillage.R;

public class HeaderElement extends TextWidget {
  public Paint titlePaint;
  public String title;

  public HeaderElement(String p_title) {
    super(ResFileDownloadView.activeInstance, -1);
    title = p_title;
    titlePaint = ResFileDownloadView.activeInstance.titlePaint;
  }

  @Override
  public void setAlpha(int p_alpha) {}

  public static int getTileWidth() {
    return GluUtil.scaleTo320(32);
  }

  public static int getTileHeight() {
    return GluUtil.scaleTo320(38);
  }

  @Override
  public void setBounds(int p_left, int p_top, int p_width, int p_height) {
    // The base takes a width and a height here, so the bar is one tile tall wherever its top is.
    super.setBounds(p_left, p_top, p_width, getTileHeight());
  }

  @Override
  public void draw(Canvas p_canvas) {
    Drawable drawable = GluUtil.getCachedDrawable(R.drawable.titlebar);
    int tileHeight = getTileHeight();
    int tileWidth = getTileWidth();
    // Tiles step by the full tile width, so the last tile can extend past right.
    for(int x = left; x < right; x += tileWidth) {
      drawable.setBounds(x, top, x + tileWidth, top + tileHeight);
      drawable.draw(p_canvas);
    }

    // Adding half the text size to the middle of the bar puts the baseline low enough to center
    // the text roughly on the bar.
    p_canvas.drawText(title, left + 10, top + (bottom - top) / 2 + titlePaint.getTextSize() / 2, titlePaint);
  }
}
