/*
 * Draws a soft-key bar over a gradient: an animated icon at the left edge while the active
 * GameView has a pending icon, an icon at the right and the owner's button label centred. A press
 * that starts and ends in the right quarter hides the game view; a release on the left icon opens
 * the upsell. onDraw invalidates itself each time, so drawing repeats and the icon animation keeps
 * moving.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.nordanix.android.bugvillage.R;

public class SoftKeyView extends View {
	final GameView owner;
    private boolean armed = false;
    private boolean started = false;
    private int threshold = 0;
    private Paint textPaint = null;
    private Rect textBounds = new Rect();
    private Rect iconBounds = new Rect();

	public SoftKeyView(GameView owner) {
		super(GameLet.instance);
		this.owner = owner;
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setFilterBitmap(true);
		textPaint.setTextSize(GluUtil.scaleTo320(24));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);

		// preload the animated button icons
		GluUtil.getCachedDrawable(R.drawable.gns_glu_button1);
		GluUtil.getCachedDrawable(R.drawable.gns_glu_button2);
		GluUtil.getCachedDrawable(R.drawable.gns_glu_button3);
		GluUtil.getCachedDrawable(R.drawable.gns_glu_button4);
	}

	/**
	 * Computed lazily as three quarters of the width, e.g. 240 for a 320-wide view; while the
	 * width is still 0 it stays 0 and is tried again.
	 */
	private void ensureThreshold() {
		if (threshold == 0)
			threshold = getWidth() * 3 / 4;
	}

	@Override
	public void onDraw(Canvas canvas) {
		GameView activeView = GameView.activeView;
		if (activeView == null)
			return;

		ensureThreshold();

		GluUtil.drawGradientRect(canvas, GameView.gradientColors, true, 0, 0, getWidth(), getHeight());

		if (activeView.pendingIcon != null) {
			Drawable drawable = GluUtil.getCachedDrawable(R.drawable.gns_glu_button1);
			// A 3.6-second cycle: button1 for the first 3000 ms, then button2, button3 and button4
			// for 200 ms each.
			int t = (int) (System.currentTimeMillis() % 3600);
			if (t >= 3400)
				drawable = GluUtil.getCachedDrawable(R.drawable.gns_glu_button4);
			else if (t >= 3200)
				drawable = GluUtil.getCachedDrawable(R.drawable.gns_glu_button3);
			else if (t >= 3000)
				drawable = GluUtil.getCachedDrawable(R.drawable.gns_glu_button2);

			iconBounds.left = 0;
			iconBounds.right = getHeight();
			iconBounds.top = 0;
			iconBounds.bottom = getHeight();

			// The icon is a centred square 90% of the height: for height 50, W = 45 and L = T = 2,
			// so it spans 2,2 to 47,47.
			final int W = iconBounds.bottom * 9 / 10;
			final int L = iconBounds.left + ((iconBounds.right - iconBounds.left - W) >> 1);
			final int T = iconBounds.top + ((iconBounds.bottom - iconBounds.top - W) >> 1);
			final int R = L + W;
			final int B = T + W;
			GluUtil.drawDrawableArea(canvas, drawable, L, T, R, B);
		}

		int baseHeight = getHeight() * 6 / 8;
		int centerY = getHeight() >> 1;
		textBounds.top = centerY - (baseHeight >> 1);
		textBounds.bottom = textBounds.top + baseHeight - 1;
		// For a 320 by 40 view: baseHeight 30, top 5, bottom 34, left 320 - 35 = 285, right 314.
		textBounds.left = getWidth() - (getHeight() - textBounds.top);
		textBounds.right = textBounds.left + baseHeight - 1;
		GluUtil.drawCenteredIcon(canvas, textBounds, armed ? GluUtil.redColorFilter : GluUtil.darkColorFilter, owner.buttonIcons[1]);

		int textCenterX = getWidth() >> 1;
		int textCenterY = (getHeight() >> 1) - (int) textPaint.ascent() - ((int) textPaint.getTextSize() >> 1);
		canvas.drawText(owner.getButtonLabel(), textCenterX, textCenterY, textPaint);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ensureThreshold();

		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (x > threshold) {
				armed = true;
			} else if (x < getHeight()) {
				started = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (armed && x > threshold && y >= 0 && y < getHeight()) {
				GameLet.instance.postHideGameView();
			} else if (GluUtil.containsPoint(iconBounds, x, y) && GameView.activeView != null && GameView.activeView.pendingIcon != null) {
				// Reached only when the release lands in iconBounds, which onDraw sets only while
				// a pending icon is drawn; before that it is an empty rectangle.
				GameLet.instance.openUpsell();
			}
			started = armed = false;
			break;
		}
		return true;
	}
}
