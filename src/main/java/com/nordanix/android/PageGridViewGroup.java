/*
 * Draws and routes input for its children as a grid it computes itself rather than through
 * onLayout. In landscape the grid is one column of rows host.getOffsetY() tall; in portrait it is
 * two columns host.getContentWidth() wide. dispatchDraw translates the canvas to each cell, and
 * onTouchEvent maps touches to a child index with the same geometry and moves the event into that
 * child's coordinates. A gradient background and crosshair marks are drawn around the children,
 * and a redraw is queued every 15 ms.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class PageGridViewGroup extends ViewGroup
{
	final PaymentSelectionDialog host;
	private int touchedIndex = -1;
	public int[] highlight = { PaymentSelectionDialog.gradientColors[0], PaymentSelectionDialog.gradientColors[1] };
	
	public PageGridViewGroup(final PaymentSelectionDialog dialog, Context context)
	{
		super(context);
		host = dialog;
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b)
	{
	}
	
	private int indexAt(int x, int y)
	{
		int count = getChildCount();
		// In portrait, with offsetY 100 and contentWidth 160, a touch at (200, 250) gives row 2 *
		// 2 + column 1 = index 5. x beyond the host's width gives -1, and landscape ignores x.
		return GluUtil.isPortrait() ? y / host.getOffsetY() : (x > host.getWidth() ? -1 : ((y / host.getOffsetY()) * 2 + (x / host.getContentWidth())));
	}
	
	private MotionEvent offsetEvent(MotionEvent event, int index, int x, int y)
	{
		// Moves the caller's event in place rather than copying it.
		event.setLocation(localX(index, x), localY(index, y));		
		return event;
	}
	
	private int localX(int index, int x)
	{
		// Subtracts the cell's origin using the same column and row arithmetic as dispatchDraw, so
		// the child sees coordinates relative to its own top-left.
		return GluUtil.isPortrait() ? x : x - (host.getContentWidth() * (index % 2)) + 0;
	}
	
	private int localY(int index, int y)
	{
		return GluUtil.isPortrait() ? y - (host.getOffsetY() * index) : y - (host.getOffsetY() * (index / 2));
	}
	
	@Override
	public void dispatchDraw(Canvas canvas)
	{
		int count = getChildCount();
		
		// compute gradient height for payment list view
		// draw gradient
		highlight[0] = GluUtil.lerpColor(host.paymentListView.getHeight(), 0, host.getHeight() - 1, PaymentSelectionDialog.gradientColors[0], PaymentSelectionDialog.gradientColors[1]);
		// The first gradient color is derived from paymentListView's height against the host
		// height, so the background shifts as that list resizes.
		GluUtil.drawGradientRect(canvas, highlight, true, 0, 0, this.getWidth(), this.getHeight());
		
		for(int i = 0; i < count; i += 1)
		{
			canvas.save();
			if(GluUtil.isPortrait())
			{
				canvas.translate(0, host.getOffsetY() * i);
			}
			else
			{
				// Odd indices go to the right column and each pair shares a row, matching localX
				// and localY.
				canvas.translate(i % 2 == 1 ? host.getContentWidth() : 0, (i / 2) * host.getOffsetY());
			}
			getChildAt(i).draw(canvas);
			canvas.restore();
		}
		
		// draw crosshairs
		int y = this.getHeight() - host.paymentListView.getHeight();
		// Crosshairs mark both edges of the row where the payment list view starts, measured up
		// from the bottom of this group.
		GluUtil.drawCrosshair(canvas, host.paint, 0, y - 1, 6);
		GluUtil.drawCrosshair(canvas, host.paint, this.getWidth() - 1, y - 1, 12);
		
		// Drawing always queues the next frame, so the group repaints about every 15 ms while
		// visible.
		postInvalidateDelayed(15);
	}
	
	public void onDraw(Canvas canvas)
	{
		DebugLog.logWarning("~~onDraw (viewgroup)");
		postInvalidateDelayed(15);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int x = (int) event.getX();
		int y = (int) event.getY();
		int count = getChildCount();
		int index = indexAt(x, y);
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// With no break, a down event also falls through to delivery. The touched child keeps
			// getting moves and the up even after the finger leaves its cell.
			if(index >= 0 && index < count) touchedIndex = index;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			if(touchedIndex >= 0 && touchedIndex < count)
			{
				// if event is outside of bounds of touched item, offset its position so that it remains over it
				getChildAt(touchedIndex).onTouchEvent(offsetEvent(event, touchedIndex, x, y));
			}
		}
		
		// Released only after the up event has been delivered, so the child sees the full gesture.
		if (event.getAction() == MotionEvent.ACTION_UP)
			touchedIndex = -1;
		return true;
	}
}
