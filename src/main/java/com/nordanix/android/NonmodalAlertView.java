/*
 * Shows timed text alerts one at a time in overlay slot 7. enqueue appends to a static queue and
 * starts the next alert only if a view exists and is idle. onDraw subtracts wall-clock time on
 * each frame, fades the text over the last second, and pulls the next entry when time runs out. It
 * hides the slot once the queue is empty. The most recently constructed view becomes current.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nordanix.android.bugvillage.R;

import java.util.Vector;

public class NonmodalAlertView extends View {
	/**
	 * Entries queued while this is null wait in the queue until a view pulls them.
	 */
	public static NonmodalAlertView current = null;
	public static Vector queue = new Vector();
	
	public Vector lines = null;
	public int remainingMs = 0;
	
	private int padding = 2;
	private int textSize = 1;
	private Paint paint = null;
	private int alpha = 0;
	private long lastTime = 0;

	public NonmodalAlertView(Context context) {
		super(context);
		current = this;
		
		padding = GluUtil.scaleTo320(padding);
		// A third of the text area height, so about three lines fit within the height limit passed
		// to wrapText.
		textSize = getTextHeight() / 3;
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setColor(0xFFFFFF);
		paint.setTextAlign(Align.LEFT);
		paint.setFakeBoldText(true);
	}
	
	private void drawShadowText(Canvas canvas, String text, int x, int y) {
		// alpha goes in the top byte of the colour. A black copy drawn 2 px down and right acts as
		// the shadow, and subtracting the negative ascent makes y the top of the text.
		paint.setColor(alpha << 24 | 0x000000);
		canvas.drawText(text, x + 2, y - paint.ascent() + 2, paint);

		paint.setColor(0xFFFFFF | alpha << 24);
		canvas.drawText(text, x, y - paint.ascent(), paint);
	}
	
	public static void enqueue(String msg, int ms) {
		DebugLog.logWarning("Queueing nonmodal alert. Duration=" + ms + "   message=" + msg);
		
		AlertEntry e = new AlertEntry();
		e.message = msg;
		e.duration = ms;
		queue.addElement(e);
		
		// Only an idle view is kicked, so an alert already on screen is not cut short.
		if (current != null && current.lines == null) {
			current.showNextAlert();
		}
	}
	
	public static boolean hasPending() {
		return queue.size() > 0;
	}
	
	public static int getAlertSize() {
		return GluUtil.getScreenHeight() / 6;
	}
	
	public static int getScreenWidth() {
		return GluUtil.getScreenWidth();
	}
	
	private int getTextWidth() {
		// The text starts after a square of alert-size width on the left, with padding on both
		// sides.
		return getScreenWidth() - getAlertSize() - (padding << 1);
	}
	
	private int getTextHeight() {
		return getAlertSize() - (padding << 1);
	}
	
	public void showNextAlert() {
		if (queue.size() > 0) {
			DebugLog.logWarning("Configuring new alert and setting view to visible...");
			AlertEntry e = (AlertEntry)queue.elementAt(0);
			queue.removeElementAt(0);
			remainingMs = e.duration;			
			paint.setTextSize(textSize);
			lines = GluUtil.wrapText(e.message, getTextWidth(), paint, getTextHeight());
			// Resetting the clock here keeps the time since the previous frame from being charged
			// to the new alert.
			lastTime = System.currentTimeMillis();
			GluCanvasOverlayGroup.instance.setViewVisible(7, true);
		} else {
			lines = null;
			GluCanvasOverlayGroup.instance.setViewVisible(7, false);
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		long time = System.currentTimeMillis();
		remainingMs -= (int)(time - lastTime);
		lastTime = time;
		
		// If the alert has expired or none is showing, the next one is taken. When nothing
		// remains, the method returns without invalidate, which ends the redraw loop.
		if (lines == null || remainingMs <= 0) {
			showNextAlert();
			if (lines == null) return;
		}
		
		// fade out during the last second
		if (remainingMs >= 1000) {
			alpha = 192;
		} else {
			// For example, 500 ms remaining gives an alpha of 96.
			alpha = 192 * remainingMs / 1000;
		}

		// The icon is inset by a quarter of the alert size on each side. For example, an alert
		// size of 80 places the icon from 20 to 60.
		int boxInset = getAlertSize() >> 2;
		Drawable bg = GluUtil.getCachedDrawable(R.drawable.nonmodalalert);
		bg.setBounds(boxInset, boxInset, getAlertSize() - boxInset, getAlertSize() - boxInset);
		bg.setAlpha(alpha);
		bg.draw(canvas);
		
		// Centres the block of lines on half the alert height.
		int y = (getAlertSize() >> 1) - (int)(paint.getTextSize() / 2.0f * lines.size());
		
		for (int i = 0; i < lines.size(); i++) {
			drawShadowText(canvas,
					(String)lines.elementAt(i),
					getAlertSize() + padding,
					y);
			y += paint.getTextSize();
		}
		
		invalidate();
	}
	
	@Override
	public void onWindowVisibilityChanged(int visibility) {
		if (visibility == View.VISIBLE) {
			// Restarting the clock on visibility keeps the hidden time from being deducted from
			// the alert.
			lastTime = System.currentTimeMillis();
		}
	}

}
