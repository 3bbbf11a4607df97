/*
 * The info icon of a ResFileDownloadView screen. It draws the parent's about icon in its bounds,
 * tinted with the parent's colour filter while pressed, and carries a message. A tap hands it to
 * the parent as event 12, which shows the message in a dialog.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class MessageElement extends TextWidget
{
	public String message;

	public MessageElement(String msg)
	{
		super(ResFileDownloadView.activeInstance, 12);
		message = msg;
	}

	public String getMessage()
	{
		return message;
	}

	// no title of its own: the dialog then shows app_name
	public String getTitle()
	{
		return null;
	}

	@Override public void setAlpha(int alpha) {}

	@Override public void draw(Canvas canvas)
	{
		Drawable icon = parent.aboutDrawable;
		// right and bottom are inclusive
		icon.setBounds(left, top, right + 1, bottom + 1);
		icon.setColorFilter(pressed ? parent.colorFilter : null);
		icon.draw(canvas);
	}
}
