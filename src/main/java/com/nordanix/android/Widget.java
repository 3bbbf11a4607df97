/*
 * Abstract base for a row control. Subclasses supply update, drawing and touch handling, while
 * this class keeps inclusive pixel bounds and forwards events to native code under widgetId.
 */
package com.nordanix.android;

import android.graphics.Canvas;

public abstract class Widget
{
	public Widget(int w, int h, int t, int id) 
	{
		setWidth(w);
		widgetId = id;
		setTop(t);
		// setTop runs before setHeight, so bottom is computed from the real top.
		setHeight(h);
	}
	public abstract void update();
	public abstract void draw(Canvas canvas);
	public void drawLabel(Canvas canvas)
	{
		if (label != null)
		{
			float labelSize = GameConfig.instance.textPaint.getTextSize();
			float centerYOffset = (bottom-top)/2;
			canvas.drawText(label, left+GameConfig.gapTiny, top+centerYOffset+labelSize/2, 
				GameConfig.instance.textPaint);
		}
	}
	public final void setLabel(String text)
	{
		label = text;		
	}
	public final String getLabel()
	{
		return label;
	}
	public abstract boolean handleTouch(int action, int x, int y);
	public int width=-1,height=-1,left=-1,top=-1,right=-1,bottom=-1, widgetId = -1;
	public String label = null;
	public boolean enabled = false;
	/**
	 * A widgetId of -1 means unassigned, and such callbacks are only logged. The data is passed as
	 * bytes, or as null.
	 */
	public void sendGnsCallback(int mode, String data)
	{
		if (widgetId == -1)
			DebugLog.logWarning("GNS callback triggered for invalid widget.");
		else
			GluJNI.gnsCallbackEvent(widgetId, mode, (data == null ? null : GluUtil.stringToBytes(data)));
	}
	public void sendEvent(int mode)
	{
		sendGnsCallback(mode, null);
	}
	/**
	 * Bounds are inclusive: if gapSmall is 8, w=100 gives left 8 and right 107.
	 */
	public void setWidth(int w)  
	{ 
		width=w; 
		left=GameConfig.gapSmall;
		right=left+width-1; 
	}
	public void setHeight(int h) 
	{ 
		height=h; 
		bottom=top+height-1; 
	}
	public void setTop(int t)
	{
		top=t;
		bottom=top+height-1;
	}
}
