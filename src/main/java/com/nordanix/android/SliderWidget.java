/*
 * A settings row with a value from 0 to 100: the label on the left, a track with a knob on the
 * right half. Dragging from the row moves the knob; the value is sent to native when the finger
 * lifts, if it changed.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

public class SliderWidget extends Widget
{
	public static final int MAX_VALUE = 100;

	public int value = 0;

	/** Value when the drag started. */
	private int startValue = 0;

	/** The row, inclusive edges as Widget's. */
	private Rect bounds = new Rect();
	/** True between an ACTION_DOWN on the row and the ACTION_UP that follows. */
	private boolean touchDown = false;

	public SliderWidget(String label, int top, int initialValue, int index)
	{
		super(GameConfig.instance.panelWidth, GameConfig.rowHeight, top, index);
		setLabel(label);
		update();
		value = Math.max(0, Math.min(MAX_VALUE, initialValue));
	}

	private int trackLeft()
	{
		return left + (width >> 1);
	}

	private int trackRight()
	{
		return right - GameConfig.paddingLarge;
	}

	public void update()
	{
		bounds.set(left, top, right, bottom);
	}

	public void draw(Canvas canvas)
	{
		drawLabel(canvas);

		int cy = top + ((bottom - top) >> 1);
		int half = GameConfig.sliderTrackSize >> 1;
		GluUtil.drawGradientRect(canvas, GameConfig.colorsPrimary, true,
				trackLeft(), cy - half, trackRight(), cy + half);

		int knob = GameConfig.sliderTrackSize;
		int kx = trackLeft() + (trackRight() - trackLeft()) * value / MAX_VALUE;
		GluUtil.drawGradientRect(canvas, touchDown ? GameConfig.colorsTertiary : GameConfig.colorsSecondary, true,
				kx - knob, cy - knob, kx + knob, cy + knob, knob, 1);
		canvas.drawCircle(kx, cy, knob, GameConfig.instance.strokePaint);
	}

	private void moveTo(int x)
	{
		int span = Math.max(1, trackRight() - trackLeft());
		value = Math.max(0, Math.min(MAX_VALUE, (x - trackLeft()) * MAX_VALUE / span));
	}

	public boolean handleTouch(int action, int x, int y)
	{
		if (action == MotionEvent.ACTION_DOWN)
		{
			touchDown = GluUtil.containsPoint(bounds, x, y);
			if (touchDown)
			{
				startValue = value;
				moveTo(x);
			}
		}
		else if (touchDown && action == MotionEvent.ACTION_MOVE)
			moveTo(x);
		else if (touchDown && action == MotionEvent.ACTION_UP)
		{
			moveTo(x);
			touchDown = false;
			if (value != startValue)
				sendEvent(value);
			return true;
		}
		return touchDown;
	}
}
