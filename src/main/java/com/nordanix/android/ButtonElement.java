/*
 * A tappable text button for ResFileDownloadView. Its text is wrapped to the given width and drawn
 * centred, with a red filter while pressed and a gray one otherwise.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Vector;

public class ButtonElement extends TextWidget
{
	public ButtonElement(String desc, int id)
	{
		super(ResFileDownloadView.activeInstance, id);
		text = desc;
		paint = ResFileDownloadView.activeInstance.darkCenterPaint;
	}
	public static int getRowHeight() 			{ return GluUtil.scaleTo320(61); }
	public Rect bounds = new Rect();
	public Paint paint;
	@Override public void setAlpha(int alpha) {}
	@Override public void setBounds(int x, int y, int w, int h)
	{
		// The height argument is ignored: every button is one fixed row high, and the text is
		// rewrapped on each call.
		super.setBounds(x, y, w, getRowHeight());
		bounds.left = left;
		bounds.top = top;
		bounds.right = right;
		bounds.bottom = bottom;
		items = GluUtil.wrapText(text, w, paint);
	}
	public Vector items;
	public String text;
	@Override public void draw(Canvas canvas)
	{
		GluUtil.drawCenteredLines(canvas, bounds, pressed ? GluUtil.redColorFilter : GluUtil.grayColorFilter, items, paint);
	}
}
