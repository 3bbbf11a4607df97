/*
 * Base for tappable items in a ResFileDownloadView. Subclasses draw themselves and apply alpha,
 * while this class keeps inclusive bounds, press state and a scale used for hit testing. A release
 * that follows a press hands the widget to the parent's setDialog.
 */
package com.nordanix.android;

import android.graphics.Canvas;

public abstract class TextWidget
{
	public int posX = 0;
	public int posY = 0;
	public boolean pressed = false;
	public int id = 0;
	public int left = 0, top = 0, right = 0, bottom = 0;
	public int height = 0, centerY = 0;
	public float scale = 1.0f;
	public ResFileDownloadView parent = null;
	
	
	public abstract void draw(Canvas g);
	public abstract void setAlpha(int alpha);
	public TextWidget(ResFileDownloadView parent, int id)
	{
		this.parent = parent;
		this.id = id;
	}
	
	public boolean containsPoint(int x, int y)
	{
		if(scale == 1.0f)
			return x >= left && x <= right && y >= top && y <= bottom;
		// When scaled, the bounds grow around the centre by half the size change; e.g. right-left
		// 100 at scale 1.2 gives 60-50 = 10 extra on each side.
		int ssw = (int)((right - left) * scale) >> 1;
		int ssh = (int)((bottom - top) * scale) >> 1;
		int sw2 = (right - left) >> 1;
		int sh2 = (bottom - top) >> 1;
		return x >= (left - (ssw - sw2)) && x <= (right + (ssw - sw2)) && y >= (top - (ssh - sh2)) && y <= (bottom + (ssh - sh2));
	}

	public void onPress(int x, int y)
	{
		pressed = true;
	}
	
	public void cancelPress()
	{
		pressed = false;
	}
	
	public void onRelease(int x, int y)
	{
		if (this.pressed)
			parent.setDialog(this);
		
		pressed = false;
	}

	public void setBounds(int left, int top, int width, int height)
	{
		this.left = left;
		this.top = top;
		// right and bottom are inclusive, hence the -1.
		this.right = left + width - 1;
		this.bottom = top + height - 1;
		this.height = height;
		this.centerY = (this.top + this.bottom) / 2;
	}

	// called once per frame with the elapsed milliseconds; only animated widgets need it
	public void update(int delta)
	{
	}
	
	public int getId()
	{
		return id;
	}
}
