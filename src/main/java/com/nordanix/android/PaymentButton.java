/*
 * Draws one payment-vendor button inside PaymentSelectionDialog and reports a tap on it. Size and position
 * are recomputed from the owner dialog on every draw and touch, so they follow changes to offsetY
 * and orientation. A press is tracked from ACTION_DOWN to ACTION_UP, and only a release inside the
 * same image rectangle calls owner.onServiceSelected().
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

public class PaymentButton extends View
{
	final PaymentSelectionDialog owner;
	public Drawable normalDrawable = null;
	public Drawable pressedDrawable = null;
	public boolean pressed = false;
	// 1: PayPal, 2: Google Checkout
	public int paymentType = 0;

	public PaymentButton(PaymentSelectionDialog owner, int type, int id)
	{
		super(GameLet.instance);
		this.owner = owner;
		setupDrawables(type, id, -1);
	}
	public PaymentButton(PaymentSelectionDialog owner, int type, int id, int pressedId)
	{
		super(GameLet.instance);
		this.owner = owner;
		setupDrawables(type, id, pressedId);
	}
	private void setupDrawables(int type, int id, int pressedId)
	{
		paymentType = type;
		normalDrawable = GluUtil.getCachedDrawable(id);
		// A pressedId of -1 means there is no pressed image.
		if (pressedId != -1)
		{
			pressedDrawable = GluUtil.getCachedDrawable(pressedId);
		}
	}
	public int getButtonWidth()
	{
		return GluUtil.isPortrait() ? normalDrawable.getIntrinsicWidth() : Math.min(normalDrawable.getIntrinsicWidth(), owner.getWidth() >> 1);
	}
	public int getButtonHeight()
	{
		// In portrait the aspect ratio is kept when the width is capped. E.g. a 300x100 image in a
		// 400 px wide dialog gives width min(300, 200) = 200 and height min(100, 100*200/300) =
		// 66.
		return GluUtil.isPortrait() ? normalDrawable.getIntrinsicHeight() : Math.min(normalDrawable.getIntrinsicHeight(), normalDrawable.getIntrinsicHeight() * getButtonWidth() / normalDrawable.getIntrinsicWidth());
	}
	public int getButtonX()
	{
		// Subtraction binds before the shift, so this centres the image in the cell, e.g. (200 -
		// 120) >> 1 = 40.
		return owner.getContentWidth() - getButtonWidth() >> 1;
	}
	public int getButtonY()
	{
		return owner.getOffsetY() - getButtonHeight() >> 1;
	}
    @Override public void onDraw(Canvas canvas)
    {
    	// dialogState is shared by both buttons, so their draws count down the same skipped
    	// passes.
    	if (owner.dialogState > 0)
    	{
    		// skip drawing for a few passes, laying the buttons out again on the first one
    		if (owner.dialogState == 2)
    			owner.layoutButtons();
    		invalidate();
    		owner.dialogState--;
    	}
    	else
    	{
    		int left1 = getButtonX();
    		int right1 = left1 + getButtonWidth() - 1;
    		int top1 = getButtonY();
    		int bottom1 = top1 + getButtonHeight() - 1;
	    	final Drawable drawable = (pressed && pressedDrawable != null ? pressedDrawable : normalDrawable);
	    	drawable.setBounds(left1, top1, right1, bottom1);
			drawable.draw(canvas);
			// darken the button while pressed if it has no pressed image
			if (pressed && pressedDrawable == null)
			{
				canvas.save();
				canvas.clipRect(left1, top1, right1, bottom1);
				canvas.drawARGB(96, 128, 128, 128);
				canvas.restore();
			}
	    	// Keeps redrawing every 100 ms while the dialog is shown, so changes to the pressed
	    	// state appear without extra invalidation.
	    	postInvalidateDelayed(100);
    	}
    }
    @Override public boolean onTouchEvent(MotionEvent event)
    {
		int retVal;
		int x = (int)event.getX();
		int y = (int)event.getY();
		int left1 = getButtonX();
		int right1 = left1 + getButtonWidth() - 1;
		int top1 = getButtonY();
		int bottom1 = top1 + getButtonHeight() - 1;
		switch (event.getAction())
		{
		    case MotionEvent.ACTION_DOWN:
				// A press starts only inside the image; the right and bottom edges are exclusive.
				if (x>=left1 && x<right1 && y>=top1 && y<bottom1)
				{
					pressed = true;
                }
        		retVal=1;
        		break;
        	case MotionEvent.ACTION_UP:
				// the PayPal button (type 1) is ignored unless BuildFlags.paypalEnabled is set
				if (pressed && x >= left1 && x < right1 && y >= top1 && y < bottom1 && (paymentType != 1 || BuildFlags.paypalEnabled))
				{
					owner.onServiceSelected(paymentType);
				}
				pressed = false;
        		retVal=1;
        		break;
        	default:
        		retVal=1;
        		break;
    	}
    	// Every event is consumed, so the view keeps receiving the rest of the gesture.
    	return retVal==1;
    }

}
