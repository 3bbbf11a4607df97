/*
 * Draws a string word-wrapped with ResFileDownloadView.activeInstance's centerPaint, one line per
 * paint text-size step, centered horizontally and starting from the vertical middle of its bounds.
 * Lines are recomputed whenever the bounds or text change, and draw needs one of those to have
 * happened first.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Vector;

public class TextElement extends TextWidget {
  public String text;
  public Paint paint;
  public Vector lines;

  public TextElement(String p_text) {
    super(ResFileDownloadView.activeInstance, -1);
    text = p_text;
    paint = ResFileDownloadView.activeInstance.centerPaint;
  }

  @Override
  public void setAlpha(int p_alpha) {}

  @Override
  public void setBounds(int p_left, int p_top, int p_width, int p_height) {
    super.setBounds(p_left, p_top, p_width, p_height);
    lines = GluUtil.wrapText(text, p_width, paint);
  }

  @Override
  public void draw(Canvas p_canvas) {
    float height = paint.getTextSize();
    int lineCount = lines.size();
    // With top 0, bottom 100 and text size 20, the first baseline is 50 + 0 + 10 = 60 and the
    // second 80, so text grows downward from the middle.
    float curY = top + (bottom - top) / 2;
    for(int i = 0; i < lineCount; i++)
      p_canvas.drawText((String)lines.elementAt(i), left + (right - left) / 2, curY + i * height + height / 2, paint);
  }


  public void setText(String p_text) {
    text = p_text;
    lines = GluUtil.wrapText(text, right - left, paint);
  }
}
