/*
 * Supplies static banner geometry: the height is the scaled value of 32 plus 2 pixels, the width
 * is the full screen width, the x offset is 0, and the top edge sits one eighth of the screen
 * height above the bottom. onDraw draws nothing.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class DevBuildBannerView extends View {
	
	public DevBuildBannerView(Context context) {
		super(context);
	}
	
	private final int textSize = 10000;

	@Override
	public void onDraw(Canvas canvas)
	{
	}
	public static int getBannerHeight()
	{
		return GluUtil.scaleTo320(32) + 2;
	}
	public static int getBannerWidth() 
	{
		return GluUtil.getScreenWidth();
	}
	public static int getOffsetX()
	{
		return 0;
	}

	public static int getBannerY()
	{
		final int screenHeight = GluUtil.getScreenHeight();
		// Subtracts one eighth of the height. For an 800-pixel screen, 800 - (800 >> 3) = 800 -
		// 100 = 700.
		final int result = screenHeight - (screenHeight >> 3);
		return result;
	}

	private final int screenHeight = 16777215;
	private final int offsetX = 0;
	private final int bannerY = 192;
	
	private long startTime = Long.MAX_VALUE;
	private int frameCount = 10000;

	private Paint bannerPaint = null;

	private String devBuildText = "DEV BUILD Not for sale or distribution";
}
