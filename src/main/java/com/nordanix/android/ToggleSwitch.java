/*
 * An on/off settings row: the label on the left, a check box on the right. A tap on the row
 * flips the value and sends it to native (1 on, 0 off).
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

public class ToggleSwitch extends Widget
{
	public boolean on = false;

	/** The row, inclusive edges as Widget's. */
	private Rect bounds = new Rect();
	/** True between an ACTION_DOWN on the row and the ACTION_UP that follows. */
	private boolean touchDown = false;

	public ToggleSwitch(String label, int top, boolean initialValue, int index)
	{
		super(GameConfig.instance.panelWidth, GameConfig.rowHeight, top, index);
		setLabel(label);
		update();
		on = initialValue;
	}

	public void update()
	{
		bounds.set(left, top, right, bottom);
	}

	public void draw(Canvas canvas)
	{
		drawLabel(canvas);

		int size = GameConfig.checkboxSize << 1;
		int boxRight = right - GameConfig.paddingLarge;
		int boxTop = top + ((bottom - top - size) >> 1);
		RectF box = new RectF(boxRight - size, boxTop, boxRight, boxTop + size);
		if (on)
			GluUtil.drawGradientRect(canvas, GameConfig.colorsTertiary, true,
					(int)box.left, (int)box.top, (int)box.right, (int)box.bottom);
		canvas.drawRoundRect(box, GameConfig.gapTiny, GameConfig.gapTiny, GameConfig.instance.strokePaint);
	}

	public boolean handleTouch(int action, int x, int y)
	{
		boolean over = GluUtil.containsPoint(bounds, x, y);
		if (action == MotionEvent.ACTION_DOWN)
			touchDown = over;
		else if (action == MotionEvent.ACTION_UP)
		{
			boolean pressed = touchDown && over;
			touchDown = false;
			if (pressed)
			{
				on = !on;
				sendEvent(on ? 1 : 0);
				return true;
			}
		}
		return touchDown;
	}
}
