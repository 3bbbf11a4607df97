package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ScrollingLabel extends TextWidget
{
	public String text;
	public int textWidth;
	public int frameTimer = 1000;
	public int scrollOffset = 0;
	public int elapsed = 0;
	public final int defaultSpeed;
	public final int defaultGap;

	// Number of pixels to scroll per second.
	public int speed;
	// Length of the gap between the end of the text and its next copy.
	public int gap;
	public Paint scrollPaint;
	public Paint staticPaint;

	public ScrollingLabel(final String text)
	{
		super(ResFileDownloadView.activeInstance, -1);
		defaultSpeed = 30;
		defaultGap = 100;
		speed = 0;
		gap = 0;
		setSpeed(30);
		setGap(100);
		scrollPaint = ResFileDownloadView.activeInstance.leftPaint;
		staticPaint = ResFileDownloadView.activeInstance.centerPaint;
		setText(text);
	}

	public void setSpeed(final int speed)
	{
		this.speed = GluUtil.scaleTo320(speed);
	}

	@Override
	public void setAlpha(final int alpha)
	{
	}

	@Override
	public void draw(final Canvas c)
	{
		final boolean scroll = (textWidth > (right - left));
		if (scroll)
		{
			final float textHeight = scrollPaint.getTextSize();
			c.save();
			c.clipRect(left, 0, right, GluUtil.getScreenHeight());
			c.drawText(text, left - scrollOffset, centerY + textHeight / 2, scrollPaint);
			c.drawText(text, left - scrollOffset + textWidth + gap, centerY + textHeight / 2, scrollPaint);
			c.restore();
		}
		else
		{
			final float textHeight = staticPaint.getTextSize();
			c.drawText(text, left + (right - left) / 2, centerY + textHeight / 2, staticPaint);
		}
	}

	/**
	 * Set the text to screen.
	 *
	 * @param text
	 *            The text to display
	 */
	public void setText(final String text)
	{
		this.text = text;
		textWidth = (int) GluUtil.measureText(text, scrollPaint);
	}

	/**
	 * Set the gap between last character in text displayed and the first character of the same line when scrolling in. Defaults to 100.
	 *
	 * @param gap
	 *            The gap in pixels
	 */
	public void setGap(final int gap)
	{
		this.gap = GluUtil.scaleTo320(gap);
	}

	@Override
	public void update(final int delta)
	{
		frameTimer -= delta;
		if (frameTimer > 0)
		{
			return;
		}
		scrollOffset = elapsed * speed / 1000;
		elapsed += delta;
		if (scrollOffset >= textWidth + gap)
		{
			scrollOffset = 0;
			frameTimer = 1000;
			elapsed = 0;
		}
	}
}
