/*
 * A settings row that asks before it acts: a tap opens a dialog with the prompt texts (set by
 * native through GameConfig.setWidgetText). The answer comes back through
 * GluCallbacks.buttonPromptCallback to GameConfig.buttonPromptCallback, which confirms the
 * button with setState(0) when the positive button was chosen.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

public class PromptButton extends Widget
{
	/** The button whose prompt is open; cleared when the prompt is answered. */
	public static PromptButton lastPressed = null;

	public String promptTitle = null;
	public String promptMessage = null;
	public String confirmLabel = null;
	public String cancelLabel = null;

	/** 1 from the tap until the prompt is confirmed, 0 otherwise. */
	public int state = 0;

	/** The row, inclusive edges as Widget's. */
	private Rect bounds = new Rect();
	/** True between an ACTION_DOWN on the row and the ACTION_UP that follows. */
	private boolean touchDown = false;

	public PromptButton(String label, int top, int index)
	{
		super(GameConfig.instance.panelWidth, GameConfig.rowHeight, top, index);
		setLabel(label);
		update();
	}

	public void update()
	{
		bounds.set(left, top, right, bottom);
	}

	/** Stores the state and sends it to native as this row's event. */
	public void setState(int newState)
	{
		state = newState;
		sendEvent(newState);
	}

	/** The button box, highlighted while pressed, with the label on it. */
	public void draw(Canvas canvas)
	{
		GluUtil.drawGradientRect(canvas, touchDown ? GameConfig.colorsTertiary : GameConfig.colorsSecondary, true,
				left + GameConfig.gapTiny, top + GameConfig.gapTiny, right - GameConfig.gapTiny, bottom - GameConfig.gapTiny,
				GameConfig.cornerRadius, 1);
		drawLabel(canvas);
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
				press();
				return true;
			}
		}
		return touchDown;
	}

	private void press()
	{
		lastPressed = this;
		state = 1;
		GluUtil.setDialog(promptTitle, promptMessage, confirmLabel, cancelLabel,
				GluUtil.findMethodIntParam("GluCallbacks", "buttonPromptCallback"));
	}
}
