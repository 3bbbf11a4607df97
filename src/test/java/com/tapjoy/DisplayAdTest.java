/*
 * Checks that clicking an ad through OpenUrlClickListener starts an ACTION_VIEW intent for
 * ClickableAd.url.
 */
package com.tapjoy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DisplayAdTest {
	@Test
	public void clickOpensTheAdsUrl() {
		Application app = RuntimeEnvironment.getApplication();
		ClickableAd.url = "market://details?id=com.example.offer";
		new OpenUrlClickListener(new ClickableAd(app)).onClick(null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(ClickableAd.url, intent.getDataString());
		// Comparing the whole flags word means no flag beyond FLAG_ACTIVITY_NEW_TASK may be set.
		// Android requires that flag to start an activity from an Application context.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
	}
}
