/*
 * Drives the in-game ad overlay with the engine's ad events, after AdNetworkTest.startWith
 * launches with AdMarvel off so that AdSense fills the slots, and checks each slot's visible flag,
 * its bounds and its view's visibility after idling the host. The first test runs banner, refresh,
 * large ad, close and pause timeout in sequence, each step starting from the state the previous
 * one left. The second turns ads off with event 1. Both tests change static ad flags, so an @After
 * hook sets them back on.
 */
package com.nordanix.android;

import static com.nordanix.android.AdNetworkTest.ad;
import static com.nordanix.android.AdNetworkTest.slot;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The engine's ad events place the banner (overlay slot 1) and the large ad (slots 2-4) in game, with AdSense. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdPlacementTest
{
	/**
	 * Both flags are statics that later tests in the same JVM read: startWith reloads
	 * admarvelEnabled as false, and event 1 clears adsEnabled.
	 */
	@After
	public void adsOn()
	{
		BuildFlags.adsEnabled = true;
		BuildFlags.admarvelEnabled = true;
	}

	/**
	 * Sends a down and then an up 50 ms later at the centre of the bounds through the activity, as
	 * a finger tap does, then idles the host so the effects are applied before the caller asserts.
	 */
	private static void tap(GameHost host, Rect bounds)
	{
		int x = bounds.centerX(), y = bounds.centerY();
		long now = SystemClock.uptimeMillis();
		host.game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		host.game.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		host.idle();
	}

	@Test
	public void engineShowsTheBannerAndTheLargeAdAndTheCloseButtonDismissesIt() throws Exception
	{
		GameHost host = AdNetworkTest.startWith("Glu-Admarvel", "false");
		// The stand-in ad views draw nothing: colour them so that the screenshots show their slots
		slot(1).view.setBackgroundColor(Color.YELLOW);
		slot(3).view.setBackgroundColor(Color.CYAN);

		// The parameter packs x = 0 into the high 16 bits and y = 420 into the low bits, so the
		// 320-wide, 50-high banner gets the bounds (0, 420, 320, 470) checked below.
		ad(12, (0 << 16) | 420); // banner position, x in the high half
		// Event 18 with 3 shows the banner; with 7 further down it shows the large ad instead and
		// hides the banner.
		ad(18, 3);
		host.idle();
		assertTrue(slot(1).visible);
		assertEquals(new Rect(0, 420, 320, 470), slot(1).bounds);
		assertEquals(View.VISIBLE, slot(1).view.getVisibility());
		assertFalse(slot(2).visible || slot(3).visible || slot(4).visible);
		// Event 3 reports the banner height, 50, which matches 470 - 420 in the bounds.
		assertEquals(50, ad(3, 0));
		host.screenshot("ads-banner");

		// the banner is refreshed every 30 s
		shadowOf(slot(1).view).clearWasInvalidated();
		// 29000 ms of frame time is one second short of the 30 s refresh, so the view is not
		// invalidated yet; the next 1000 ms completes the period.
		ad(8, 29000);
		host.idle();
		assertFalse(shadowOf(slot(1).view).wasInvalidated());
		ad(8, 1000);
		host.idle();
		assertTrue(shadowOf(slot(1).view).wasInvalidated());

		ad(18, 7);
		host.idle();
		assertFalse(slot(1).visible);
		assertTrue(slot(2).visible && slot(3).visible && slot(4).visible);
		// The large ad's middle slot spans 250 px, from y = 110 to y = 360.
		assertEquals(new Rect(0, 110, 320, 360), slot(3).bounds);
		assertEquals(View.VISIBLE, GluCanvasOverlayGroup.instance.getChildAt(4).getVisibility());
		host.screenshot("ads-large");

		// Slot 4 is the close button; tapping its centre hides all three large-ad slots.
		tap(host, slot(4).bounds);
		assertFalse(slot(2).visible || slot(3).visible || slot(4).visible);
		assertEquals(View.INVISIBLE, slot(3).view.getVisibility());
		// Event 6 now reads 1 rather than the 7 that event 18 set, so the close reached the
		// engine's ad state.
		assertEquals(1, ad(6, 0));

		// the pause timeout counts down with the frames
		ad(17, 500);
		// Event 17 starts a 500 ms pause; event 11 reads 0 while it runs and 1 once 600 ms of
		// frame time (event 8) has passed it.
		assertEquals(0, ad(11, 0));
		ad(8, 600);
		assertEquals(1, ad(11, 0));
	}

	@Test
	public void turningAdsOffHidesTheBanner() throws Exception
	{
		GameHost host = AdNetworkTest.startWith("Glu-Admarvel", "false");
		ad(18, 3);
		host.idle();
		assertTrue(slot(1).visible);
		// Event 1 turns ads off at run time: adsEnabled drops, the banner slot and its view hide,
		// and event 3 then reports a height of 0.
		ad(1, 0);
		host.idle();
		assertFalse(BuildFlags.adsEnabled);
		assertFalse(slot(1).visible);
		assertEquals(View.INVISIBLE, slot(1).view.getVisibility());
		assertEquals(0, ad(3, 0));
	}
}
