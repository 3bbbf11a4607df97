/*
 * A banner view that picks its content on each draw. The featured app is drawn as its name over
 * its cost on black while featuredAppCycles is positive and a name is set. Otherwise the
 * display-ad bitmap is stretched over the view once setDisplayAdInfo has stored it. The setters
 * fill the featured-app fields from outside, and setMaxTimes also restarts the cycle count.
 */
package com.nordanix.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

/**
 * The Tapjoy banner: shows the featured app (its name and cost) for featuredAppCycles refreshes,
 * and otherwise the display ad once one has arrived. A tap on the featured app opens its redirect URL.
 */
public class TapjoyAdView extends View
{
	public int featuredAppCycles = 0;
	public boolean displayAdRequested = false;
	public boolean displayAdReady = false;
	public Bitmap displayAdData = null;
	public String displayAdInfo = null;

	private int cost = 0;
	private int amount = 0;
	private int maxTimes = 0;
	private String storeId = "";
	private String name = "";
	private String description = "";
	private String iconUrl = "";
	private String redirectUrl = "";
	private String fullScreenAdUrl = "";
	private String currencyName = "";

	private final Paint paint = new Paint();
	private final Rect drawRect = new Rect();

	public TapjoyAdView(Context context)
	{
		super(context);
		paint.setAntiAlias(true);
	}

	public boolean hasFeaturedApp()
	{
		// A null or empty name means no featured app, even with cycles left.
		return name != null && name.length() > 0;
	}

	public boolean showsFeaturedApp()
	{
		return featuredAppCycles > 0 && hasFeaturedApp();
	}

	public boolean showsDisplayAd()
	{
		// The featured app wins: a ready display ad stays hidden while featured-app cycles remain
		// and a name is set.
		return !showsFeaturedApp() && displayAdReady && displayAdData != null;
	}

	public boolean hasAd()
	{
		return showsFeaturedApp() || showsDisplayAd();
	}

	/**
	 * The banner is 320 by 50 units, each side passed through scaleForDensity.
	 */
	public int getAdWidth()
	{
		return GluUtil.scaleForDensity(320);
	}

	public int getAdHeight()
	{
		return GluUtil.scaleForDensity(50);
	}

	public void setDisplayAdInfo(Bitmap data, String info)
	{
		displayAdData = data;
		displayAdInfo = info;
		displayAdReady = true;
		// Marks the request as answered; postInvalidate lets this be called off the UI thread.
		displayAdRequested = false;
		postInvalidate();
	}

	public void setCost(int cost) { this.cost = cost; }
	public void setStoreId(String storeId) { this.storeId = storeId; }
	public void setName(String name) { this.name = name; }
	public void setDescription(String description) { this.description = description; }
	public void setAmount(int amount) { this.amount = amount; }
	public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
	public void setRedirectUrl(String redirectUrl) { this.redirectUrl = redirectUrl; }
	public void setFullScreenAdUrl(String fullScreenAdUrl) { this.fullScreenAdUrl = fullScreenAdUrl; }
	/**
	 * Only this setter and setMaxTimes ask for a redraw; the others show up at the next draw.
	 */
	public void setCurrencyName(String currencyName) { this.currencyName = currencyName; postInvalidate(); }

	public void setMaxTimes(int maxTimes)
	{
		this.maxTimes = maxTimes;
		// Restarts the featured-app count from the new maximum.
		featuredAppCycles = maxTimes;
		postInvalidate();
	}

	public int getCost() { return cost; }
	public int getMaxTimes() { return maxTimes; }
	public String getStoreId() { return storeId; }
	public String getName() { return name; }
	public String getDescription() { return description; }
	public String getIconUrl() { return iconUrl; }
	public String getRedirectUrl() { return redirectUrl; }
	public String getFullScreenAdUrl() { return fullScreenAdUrl; }
	public String getCurrencyName() { return currencyName; }

	/**
	 * All featured-app fields in one string, one "key=value" per line.
	 */
	public String getAllInfo()
	{
		return "cost=" + cost + "\nstoreId=" + storeId + "\nname=" + name + "\ndescription=" + description
			+ "\namount=" + amount + "\niconUrl=" + iconUrl + "\nredirectUrl=" + redirectUrl
			+ "\nmaxTimes=" + maxTimes + "\nfullScreenAdUrl=" + fullScreenAdUrl + "\ncurrencyName=" + currencyName;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (showsFeaturedApp())
		{
			canvas.drawColor(Color.BLACK);
			paint.setColor(Color.WHITE);
			// Text size is a third of the view height. With a height of 60 the size is 20, the
			// name baseline sits at 25 and the cost baseline at 50, both 15 pixels from the left.
			paint.setTextSize(getHeight() / 3);
			canvas.drawText(name, getHeight() / 4, getHeight() * 5 / 12, paint);
			canvas.drawText(cost + " " + (currencyName == null ? "" : currencyName), getHeight() / 4, getHeight() * 5 / 6, paint);
		}
		else if (showsDisplayAd())
		{
			drawRect.set(0, 0, getWidth(), getHeight());
			// A null source rect takes the whole bitmap, scaled to fill the view.
			canvas.drawBitmap(displayAdData, null, drawRect, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only a release over a shown featured app opens the link. True is returned for every
		// event, so the whole gesture stays with this view.
		if (event.getAction() == MotionEvent.ACTION_UP && showsFeaturedApp() && redirectUrl != null)
		{
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)));
		}
		return true;
	}
}
