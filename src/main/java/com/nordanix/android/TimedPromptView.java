/*
 * Overlay view with two touch groups, whose rectangles and enable bits decide the position and
 * size of overlay slot 0. Enabling group 1 starts a rounded box, centred on the screen, that grows
 * over 500 ms and then lays out three button rectangles near its bottom. While group 1 is enabled,
 * every touch is consumed. Each group draws offset by its rectangle relative to slot 0's bounds,
 * so setTouchRect and setTouchEnabled call updateClipBounds to keep the slot in step. Dimensions
 * are scaled once in the constructor.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class TimedPromptView extends View {
	/**
	 * Default sizes that loadDimensions replaces with values scaled by scaleTo320.
	 */
	private int textSize = 18;
	private int strokeWidth = 6;
	private int boxWidth = 280;
	private int boxHeight = 150;
	private int buttonWidth = 60;
	private int buttonHeight = 40;
	private int margin = 12;
	private int gap = 24;
	
	private Paint textPaint = null;
	private Paint borderPaint = null;
	private Paint fillPaint = null;
	private int elapsedMs = 0;
	private long lastTime = 0;
	
	private RectF innerRect = new RectF();
	private RectF outerRect = new RectF();
	
	private Rect leftButton = new Rect();
	private Rect rightButton = new Rect();
	private Rect centerButton = new Rect();
	
	private int pressedButton = 0;
	
	/**
	 * Bit i is set when group i is enabled.
	 */
	private int enabledMask = 0;
	/**
	 * A rectangle whose left is -1 counts as unset and is left out of the slot bounds.
	 */
	private Rect[] touchRects = new Rect[2];
	
	public TimedPromptView(Context context) {
		super(context);
		
		loadDimensions();
		
		for (int i = 0; i < touchRects.length; i++) {
			touchRects[i] = new Rect(-1, -1, -1, -1);
		}
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setFilterBitmap(true);
		textPaint.setTextSize(textSize);
		textPaint.setColor(~0x3F000000);
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setFakeBoldText(true);
		
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setStrokeWidth(strokeWidth);
		borderPaint.setColor(0xC01BA038);
		
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStrokeWidth(strokeWidth);
		fillPaint.setColor(0xC02BFF59);
	}
	
	private void updateClipBounds() {
		boolean empty = true;
		// The ±65535 sentinels start an empty union. For example, rectangles (10,10,50,30) and
		// (40,20,100,80) move the slot to (10,10) with a size of 90x70.
		int minX = 65535;
		int minY = 65535;
		int maxX = -65535;
		int maxY = -65535;
		for (int i = 0; i < touchRects.length; i++) {
			if (touchRects[i].left != -1 && isTouchEnabled(i)) {
				empty = false;
				minX = Math.min(minX, touchRects[i].left);
				minY = Math.min(minY, touchRects[i].top);
				maxX = Math.max(maxX, touchRects[i].right);
				maxY = Math.max(maxY, touchRects[i].bottom);
			}
		}
		
		// The slot is hidden when no enabled group has a set rectangle.
		GluCanvasOverlayGroup.instance.setViewVisible(0, !empty);
		if (!empty) {
			GluCanvasOverlayGroup.instance.moveView(0, minX, minY);
			GluCanvasOverlayGroup.instance.setViewSize(0, maxX - minX, maxY - minY);
		}
	}
	
	private void loadDimensions() {
		textSize = GluUtil.scaleTo320(18);
		strokeWidth = GluUtil.scaleTo320(6);
		buttonWidth = GluUtil.scaleTo320(60);
		buttonHeight = GluUtil.scaleTo320(40);
		margin = GluUtil.scaleTo320(12);
		gap = GluUtil.scaleTo320(24);
		
		boxWidth = GluUtil.scaleTo320(280);
		boxHeight = GluUtil.scaleTo320(150);
		
		if (GluUtil.isPortrait()) {
			// swap width and height
			boxWidth ^= boxHeight;
			boxHeight ^= boxWidth;
			boxWidth ^= boxHeight;
		}
	}
	
	/**
	 * group must be 0 or 1, because touchRects has only two entries.
	 */
	public void setTouchRect(int group, int l, int t, int r, int b) {
		touchRects[group].left = l;
		touchRects[group].top = t;
		touchRects[group].right = r;
		touchRects[group].bottom = b;
		updateClipBounds();
	}
	
	public void setTouchEnabled(int group, boolean enable) {
		if (enable) {
			// The timer restarts only on the false-to-true change, so enabling again mid-animation
			// does not restart the growth.
			if (group == 1 && !isTouchEnabled(1)) {
				// the grow animation starts when the box is enabled
				elapsedMs = 0;
				lastTime = System.currentTimeMillis();
			}
			enabledMask |= (1 << group);
			updateClipBounds();
		} else {
			enabledMask &= ~(1 << group);
			// Disabling clears the rectangle, which also recomputes the slot bounds.
			setTouchRect(group, -1, -1, -1, -1);
		}
	}
	
	public boolean isTouchEnabled(int group) {
		return (enabledMask & (1 << group)) != 0;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		Rect add = ((AdViewSlot)GluCanvasOverlayGroup.instance.views.elementAt(0)).bounds;
		
		if (isTouchEnabled(0) && PayPalPayments.instance != null) {
			// The subtraction turns each group's screen rectangle into an offset inside slot 0's
			// bounds, where this view is placed.
			int offsetX = touchRects[0].left - add.left;
			int offsetY = touchRects[0].top - add.top;
			canvas.translate(offsetX, offsetY);
			
			
			canvas.translate(-offsetX, -offsetY);
		}
		
		if (isTouchEnabled(1)) {
			int offsetX = touchRects[1].left - add.left;
			int offsetY = touchRects[1].top - add.top;
			canvas.translate(offsetX, offsetY);
			
			long time = System.currentTimeMillis();
			elapsedMs += (int)(time - lastTime);
			lastTime = time;
			if (elapsedMs > 0) {
				// the box grows to full size over 500 ms
				int widthScale = 500;
				int heightScale = 500;
				// For example, a box width of 280 after 250 ms gives w = 140, and the growth stops
				// at 500 ms.
				int w = (boxWidth * Math.min(elapsedMs, widthScale)) / widthScale;
				int h = (boxHeight * Math.min(elapsedMs, heightScale)) / heightScale;	
				if (w > 0 && h > 0) {
					outerRect.left = ((GluUtil.getScreenWidth() - w) >> 1);
					outerRect.top = ((GluUtil.getScreenHeight() - h) >> 1);
					outerRect.right = outerRect.left + w;
					outerRect.bottom = outerRect.top + h;
					
					innerRect.left = outerRect.left + strokeWidth;
					innerRect.top = outerRect.top + strokeWidth;
					innerRect.right = outerRect.right - strokeWidth;
					innerRect.bottom = outerRect.bottom - strokeWidth;
					
					// Early frames can be thinner than two strokes, so the fill is skipped until
					// the inner rectangle has a positive size.
					if (innerRect.right > innerRect.left && innerRect.bottom > innerRect.top) {
						canvas.drawRoundRect(innerRect, strokeWidth, strokeWidth, fillPaint);
					}
					
					canvas.drawRoundRect(outerRect, strokeWidth, strokeWidth, borderPaint);
					
					// Buttons are laid out only after growth completes, a margin above the box
					// bottom. On a 320-wide screen with a 24 gap and 60-wide buttons, left spans
					// 88..148, right 172..232 and centre 130..190.
					if (elapsedMs >= 500) {
						leftButton.bottom = (int)outerRect.bottom - margin;
						leftButton.top = leftButton.bottom - buttonHeight;
						leftButton.right = (GluUtil.getScreenWidth() - gap) >> 1;
						leftButton.left = leftButton.right - buttonWidth;
					
						rightButton.bottom = leftButton.bottom;
						rightButton.top = leftButton.top;
						rightButton.left = (GluUtil.getScreenWidth() + gap) >> 1;
						rightButton.right = rightButton.left + buttonWidth;
						
						centerButton.bottom = leftButton.bottom;
						centerButton.top = leftButton.top;
						centerButton.left = (GluUtil.getScreenWidth() - buttonWidth) >> 1;
						centerButton.right = centerButton.left + buttonWidth;
					}
				}
			}
			canvas.translate(-offsetX, -offsetY);
		}
		
		// Redraws continuously, which is what advances the growth animation.
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Rect add = ((AdViewSlot)GluCanvasOverlayGroup.instance.views.elementAt(0)).bounds;
		
		boolean handledEvent;

		// While group 1 is enabled every touch is consumed, but buttons are hit-tested only after
		// the 500 ms growth. Otherwise false lets events pass through.
		if (isTouchEnabled(1)) {
			if (elapsedMs >= 500) {
				int x = (int)event.getX();
				int y = (int)event.getY();
				
				if (pressedButton == 1) {
					if (GluUtil.containsPoint(leftButton, x, y) || !GluUtil.containsPoint(rightButton, x, y)) {
					}
				} else if (pressedButton == 2 && GluUtil.containsPoint(centerButton, x, y)) {
				}
			}
			handledEvent = true;
		} else {
			if (isTouchEnabled(0) && PayPalPayments.instance != null) {
			}
			handledEvent = false;
		}
		
		return handledEvent;
	}
	
	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Becoming invisible restarts the growth, and becoming visible restarts the clock. Other
		// visibility values leave both unchanged.
		if (visibility == View.INVISIBLE) {
			elapsedMs = 0;
		} else if (visibility == View.VISIBLE) {
			lastTime = System.currentTimeMillis();
		}
	}
	
}
