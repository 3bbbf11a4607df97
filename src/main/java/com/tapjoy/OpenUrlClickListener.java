/*
 * On a view click, opens the static ClickableAd.url with an ACTION_VIEW intent, such as a browser,
 * started from the ad view's context.
 */
package com.tapjoy;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class OpenUrlClickListener implements android.view.View.OnClickListener {

	final ClickableAd adView;
	
	OpenUrlClickListener(ClickableAd adView2) {
		adView = adView2;
	}
	
	public void onClick(View v) {
		TapjoyLog.debug("Display Ad", "Opening URL in new browser = [" + ClickableAd.url + "]");
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ClickableAd.url));
		// Starting an activity from a context that is not an Activity requires this flag.
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		adView.context.startActivity(browserIntent);
	}
}
