/*
 * Draws one shop item panel for a PaymentSelectionDialog: a gradient background, a centred name,
 * price and wrapped description, and optional top-corner images. Sizes come from the dialog's
 * static text sizes and its content width. setName should come before setDescription, because the
 * description height budget reads titlePaint's size after setName has scaled it. onDraw draws text
 * only once price, name and description are all set, and otherwise only logs.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.view.View;

import java.util.Vector;

class ShopItemView extends View {
	final PaymentSelectionDialog owner;
	
	/**
	 * Holds the top and bottom gradient colours. The bottom colour is recomputed on every draw.
	 */
	public int[] clipRange = { PaymentSelectionDialog.gradientColors[0], PaymentSelectionDialog.gradientColors[1] };

	private String name = null;
	private String price = null;
	private Vector descLines = null;

	private Paint titlePaint = null;
	private Paint pricePaint = null;
	private Paint descPaint = null;
	
	public ShopItemView(PaymentSelectionDialog controller, Context context) {
		super(context);
		owner = controller;
		
		titlePaint = new Paint();
		titlePaint.setAntiAlias(true);		
		titlePaint.setFilterBitmap(true);
		titlePaint.setTextSize(PaymentSelectionDialog.mediumSize);
		titlePaint.setColor(Color.BLACK);
		titlePaint.setTextAlign(Align.CENTER);
		titlePaint.setFakeBoldText(true);
		
		pricePaint = new Paint();
		pricePaint.setAntiAlias(true);		
		pricePaint.setFilterBitmap(true);
		pricePaint.setTextSize(PaymentSelectionDialog.mediumSize);
		pricePaint.setColor(Color.BLACK);
		pricePaint.setTextAlign(Align.CENTER);
		pricePaint.setFakeBoldText(true);
		
		descPaint = new Paint();
		descPaint.setAntiAlias(true);		
		descPaint.setFilterBitmap(true);
		descPaint.setTextSize(PaymentSelectionDialog.smallSize);
		descPaint.setColor(Color.BLACK);
		descPaint.setTextAlign(Align.CENTER);
		descPaint.setFakeBoldText(true);
	}
	
	private int getViewWidth() {
		return owner.getContentWidth();
	}
	
	private int getPanelHeight() {
		return owner.getHeight() * 50 / 100;
	}
	
	public void setPrice(String _price) {
		price = new String(_price);
	}
	
	public void setName(String _name) {
		name = _name;
		// Resetting to the medium size first means each name is scaled from the same starting
		// size.
		titlePaint.setTextSize(PaymentSelectionDialog.mediumSize);
		GluUtil.scaleTextToWidth(_name, titlePaint, getViewWidth() - (PaymentSelectionDialog.tinySize << 1));
	}
	
	public void setDescription(String _desc) {
		descPaint.setTextSize(PaymentSelectionDialog.smallSize);
		// The height budget is the panel height minus two tiny margins, the title size and twice
		// the price size. For example, 200 - 8 - 20 - 32 = 140.
		descLines = GluUtil.wrapText(_desc, getViewWidth() - (PaymentSelectionDialog.tinySize << 1), descPaint, getPanelHeight() - (int)((PaymentSelectionDialog.tinySize << 1) + titlePaint.getTextSize() + pricePaint.getTextSize() + pricePaint.getTextSize()));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The bottom colour is interpolated at this view's height within the owner's height, so a
		// shorter view stops part way along the owner's gradient.
		clipRange[1] = GluUtil.lerpColor(getHeight() - 1, 0, owner.getHeight() - 1, PaymentSelectionDialog.gradientColors[0], PaymentSelectionDialog.gradientColors[1]);
		GluUtil.drawGradientRect(canvas, clipRange, true, 0, 0, getWidth(), getHeight());

		if (price == null || name == null || descLines == null) {
			DebugLog.logWarning("Warning: Necessary text is null.");
			DebugLog.logWarning("Price: " + GluUtil.nullToLiteral(price));
			DebugLog.logWarning("Name: " + GluUtil.nullToLiteral(name));
			DebugLog.logWarning("Desc: " + (descLines == null ? "null" : "not null"));
		} else {
			int titleHeight = (int)titlePaint.getTextSize();
			int priceHeight = (int)pricePaint.getTextSize();
			int descHeight = (int)descPaint.getTextSize();
			// The price size is counted twice because the price line gets half a line of space
			// above and below it.
			int textSpace = titleHeight + priceHeight + priceHeight + descLines.size() * descHeight;
			int blankSpace = getHeight() - (PaymentSelectionDialog.tinySize << 1) - textSpace;
			int x = getViewWidth() >> 1;
			// Gives the title baseline. For example, with height 200, tiny 4, title 20, price 16
			// and three 12 px description lines, textSpace is 88, blankSpace is 104 and y is 76.
			// The price then falls at 100 and the first description line at 120.
			int y = (blankSpace >> 1) + PaymentSelectionDialog.tinySize + titleHeight;
			
			canvas.drawText(name, x, y, titlePaint);
			
			y += (priceHeight >> 1) + priceHeight;
			
			canvas.drawText(price, x, y, pricePaint);
			
			y += (priceHeight >> 1) + descHeight;
			
			for (int i = 0; i < descLines.size(); i++) {
				canvas.drawText((String)descLines.elementAt(i), x, y, descPaint);
				y += descHeight;
			}
			
			if (owner.cornerImage != null) {
				// The image is drawn at both top corners, with the second copy anchored at the
				// right edge and the flag set to true.
				GluUtil.drawDrawableAt(
						canvas, 
						owner.cornerImage, 
						0, 
						0, 
						false);
			
				GluUtil.drawDrawableAt(
						canvas, 
						owner.cornerImage, 
						getWidth() - 1, 
						0, 
						true);
			}
			
			// A redraw is scheduled every 5 s only when all the text is present.
			postInvalidateDelayed(5000);
		}
	}
	
}
