/* Stand-in for the Tapjoy SDK's display-ad view: the context it shows in and the URL of the ad's target. */
package com.tapjoy;

import android.content.Context;

public class ClickableAd {
	static String url;
	final Context context;

	public ClickableAd(Context context) {
		this.context = context;
	}
}
