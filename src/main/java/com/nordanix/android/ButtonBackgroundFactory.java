/*
 * Paints a button background bitmap of the requested size. It lays down a base gradient, a lighter
 * region right of a slanted split, shadow and highlight stripes that form a chevron at about
 * 251/350 of the width, and a black border with an inner highlight line. As a side effect it
 * stores two text rectangles, one on each side of the split, in the static leftRect and rightRect,
 * and it updates borderWidth. Callers therefore read values left by the most recent
 * createBackground() call.
 */
package com.nordanix.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ButtonBackgroundFactory
{
	public static Rect leftRect = new Rect();
	public static Rect rightRect = new Rect();
	public static int borderWidth = 2;

	// shadow gradient of the separator
	public static final int[] shadowColors = { 0x00000000, 0x10000000 };
	
	// highlight gradient of the separator and border
	public static final int[] highlightColors = { 0x10FFFFFF, 0x00FFFFFF };

	public static Drawable createBackground(int canvasWidth, int canvasHeight)
	{
		Paint paint = new Paint();
		paint.setStrokeWidth(1);
		final int midHeight = canvasHeight >> 1;
		final int dx = canvasWidth;
		Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// draw base gradient
		GluUtil.drawGradientRect(canvas, AppInfo.buttonGradient, true, 0, 0, canvasWidth, canvasHeight);
		// E.g. a 350 px wide canvas puts the split at 251, and a 700 px one puts it at 502.
		int gradientX = dx * 251 / 350;
		// The left rectangle starts one pixel past a square as wide as the canvas is high.
		leftRect.left = canvasHeight + 1;
		leftRect.right = gradientX - 1;
		leftRect.top = 1;
		leftRect.bottom = canvasHeight - 1;
		rightRect.left = gradientX + 1 + GluUtil.scaleForDensity(15);
		rightRect.right = canvasWidth - 1;
		rightRect.top = 1;
		rightRect.bottom = canvasHeight - 1;
		for (int y = 0; y <= midHeight; ++y)
		{
			// Each row starts 15/25 px further right, mirrored top and bottom, so the left edge of
			// the lit area slants to a point at mid-height. For a 50 px tall canvas, row 25 starts
			// at gradientX + 15.
			int lineX0 = gradientX + y * 15 / 25;
			paint.setColor(GluUtil.lerpColor(y, 0, canvasHeight, AppInfo.highlightGradient[0], AppInfo.highlightGradient[1]));
			canvas.drawLine(lineX0, y, dx, y, paint);
			canvas.drawLine(lineX0, canvasHeight - y - 1, dx, canvasHeight - y - 1, paint);
		}

		// draw stepping gradient
		int gradientWidth = GluUtil.scaleForDensity(4);
		int gradientHeadroom = GluUtil.scaleForDensity(6);
		GluUtil.scaleForDensity(15);
		// Makes the top and bottom diagonals meet without overlap. Height 51 gives mid 25 for
		// both, while height 50 ends the top diagonal at row 24 and the bottom one at row 25.
		int gradientHeightMidpoint = ((canvasHeight & 1) != 0 ? midHeight : midHeight - 1);
		int gradientHeight = GluUtil.scaleForDensity(15);
		for (int x = 0; x < gradientWidth; ++x)
		{
			// Shadow stripes step right of the split and highlight stripes step left of it, each
			// colour interpolated by its x position.
			int lineX0 = gradientX + (gradientWidth - x);
			paint.setColor(GluUtil.lerpColorChannels(lineX0, gradientX, gradientX + gradientWidth, shadowColors[0], shadowColors[1]));
			canvas.drawLine(lineX0, 0, lineX0 + gradientHeight - 1, gradientHeightMidpoint, paint);
			canvas.drawLine(lineX0, canvasHeight - 1, lineX0 + gradientHeight - 1, midHeight, paint);
			paint.setColor(GluUtil.lerpColorChannels(lineX0, gradientX, gradientX + gradientWidth, highlightColors[0], highlightColors[1]));
			lineX0 = gradientX - x;
			canvas.drawLine(lineX0, 0, lineX0 + gradientHeight - 1, gradientHeightMidpoint, paint);
			canvas.drawLine(lineX0, canvasHeight - 1, lineX0 + gradientHeight - 1, midHeight, paint);
		}
		int lineX0 = gradientX - gradientWidth - gradientHeadroom;
		paint.setColor(highlightColors[0]);
		canvas.drawLine(lineX0, 0, lineX0 + gradientHeight - 1, gradientHeightMidpoint, paint);
		canvas.drawLine(lineX0, canvasHeight - 1, lineX0 + gradientHeight - 1, midHeight, paint);

		// draw border
		borderWidth = GluUtil.scaleForDensity(2);
		// Pulls the text rectangles in to sit inside the border.
		rightRect.right -= borderWidth;
		rightRect.top += borderWidth;
		rightRect.bottom -= borderWidth;
		leftRect.top += borderWidth;
		leftRect.bottom -= borderWidth;
		paint.setColor(Color.BLACK);
		for (int i = 0; i < borderWidth; ++i)
		{
			canvas.drawLine(0, i, dx, i, paint);
			canvas.drawLine(0, canvasHeight - i - 1, dx, canvasHeight - i - 1, paint);
			canvas.drawLine(i, 0, i, canvasHeight, paint);
			canvas.drawLine(dx - i - 1, 0, dx - i - 1, canvasHeight, paint);
		}
		// Fills the single inner corner pixel at each corner of the border.
		canvas.drawPoint(borderWidth, borderWidth, paint);
		canvas.drawPoint(dx - borderWidth - 1, borderWidth, paint);
		canvas.drawPoint(borderWidth, canvasHeight - borderWidth - 1, paint);
		canvas.drawPoint(dx - borderWidth - 1, canvasHeight - borderWidth - 1, paint);
		paint.setColor(highlightColors[0]);
		// Draws a one-pixel highlight frame just inside the black border.
		canvas.drawLine(borderWidth + 1, borderWidth, dx - borderWidth - 2, borderWidth, paint);
		canvas.drawLine(borderWidth + 1, canvasHeight - borderWidth - 1, dx - borderWidth - 2, canvasHeight - borderWidth - 1, paint);
		canvas.drawLine(borderWidth, borderWidth + 1, borderWidth, canvasHeight - borderWidth - 2, paint);
		canvas.drawLine(dx - borderWidth - 1, borderWidth + 1, dx - borderWidth - 1, canvasHeight - borderWidth - 1, paint);

		return new BitmapDrawable(bitmap);
	}

}
