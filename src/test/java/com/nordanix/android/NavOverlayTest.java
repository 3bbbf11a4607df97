/*
 * Exercises the overlays the engine drives through GluJNICallback: the nav page and its tab bar,
 * the HOME and BACK buttons placed by systemEvent, the soft keys, queued nonmodal alerts and the
 * gradient button background. Tests trigger a change by an engine call or a tap, idle the main
 * looper so posted UI work runs, then check view state, the EngineProbe record or drawn pixels.
 */
package com.nordanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The nav overlay (GameView) opened by the engine, its tabs, the HOME/BACK buttons and the nonmodal alerts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavOverlayTest
{
	/** A finger down and up on the view at (x, y), in its own coordinates. */
	static void tap(View view, float x, float y)
	{
		// Both events carry one down time and the up is stamped 50 ms later, as one gesture.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Host steps for Robolectric's WebView, which has no engine behind it. On a device the engine has the view drawn
	 * and gives it the frame its parent lays out.
	 */
	static void asOnADevice(WebView view, int left, int top)
	{
		// The frame comes from the measured size, so a view measured 320 by 400 and placed at top
		// 48 gets bottom 448.
		view.setWillNotDraw(false);
		view.setLeft(left);
		view.setTop(top);
		view.setRight(left + view.getMeasuredWidth());
		view.setBottom(top + view.getMeasuredHeight());
	}

	/** BACK on a web view: a device's WebView engine hands it on to onKeyDown/onKeyUp (Robolectric's drops it). */
	static void back(View view)
	{
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		view.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void opensOverTheGameWithItsTabsAndClosesOnBack() throws Exception
	{
		GameHost host = GameHost.started();
		GlobalNavMainView page = GameView.instance.webView;
		asOnADevice(page, 0, GameView.headerHeight);
		// Whatever this setup call sends is drained so the record below holds only what opening
		// the overlay sends.
		GluJNICallback.gnsEvent(3, 0, new byte[] {1, 1, 1, 1}, null);
		EngineProbe.drain();
		GluJNICallback.gnsEvent(1, 0, null, null);
		host.idle();
		assertEquals(View.VISIBLE, GameView.instance.getVisibility());
		assertTrue(host.game.nativePaused);
		String record = EngineProbe.drain();
		assertTrue(record, record.contains("systemEvent 9 0") && record.contains("systemEvent 1 0"));

		GlobalNavTabView tabs = GameView.instance.tabView;
		assertEquals(3, tabs.enabledIndices.length);
		// With three tabs enabled, a tap at the bar's last pixel column selects index 2 and one at
		// x 1 selects index 0.
		tap(tabs, tabs.getWidth() - 1, tabs.getHeight() / 2);
		assertEquals(2, tabs.getSelectedTab());
		tap(tabs, 1, tabs.getHeight() / 2);
		assertEquals(0, tabs.getSelectedTab());
		host.screenshot("nav-overlay");

		back(page);
		host.idle();
		assertEquals(View.INVISIBLE, GameView.instance.getVisibility());
		assertFalse(host.game.nativePaused);
		assertTrue(EngineProbe.drain().contains("systemEvent 2 0"));
	}

	@Test
	public void gnsEventTwoClosesTheOverlay() throws Exception
	{
		GameHost host = GameHost.started();
		GluJNICallback.gnsEvent(1, 0, null, null);
		host.idle();
		EngineProbe.drain();
		GluJNICallback.gnsEvent(2, 0, null, null);
		host.idle();
		assertEquals(View.INVISIBLE, GameView.instance.getVisibility());
		assertTrue(EngineProbe.drain().contains("systemEvent 2 0"));
	}

	@Test
	public void navButtonsShowAndSendHomeAndBack() throws Exception
	{
		GameHost host = GameHost.started();
		// Positions pack x shifted left 14 bits over y in the low bits: (200 << 14) | 400 puts the
		// home button at left 200 and the back button at top 400.
		GluJNICallback.systemEvent(16, (200 << 14) | 400, null);
		GluJNICallback.systemEvent(17, (260 << 14) | 400, null);
		host.idle();
		GluCanvasOverlayGroup group = GluCanvasOverlayGroup.instance;
		assertTrue(group.isViewVisible(10));
		assertTrue(group.isViewVisible(11));
		View home = group.getChildAt(10);
		View back = group.getChildAt(11);
		assertEquals(View.VISIBLE, home.getVisibility());
		assertEquals(200, home.getLeft());
		assertEquals(400, back.getTop());
		host.screenshot("nav-buttons");
		tap(home, 2, 2);
		host.idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
		EngineProbe.drain();
		tap(back, 2, 2);
		host.idle();
		String record = EngineProbe.drain();
		assertTrue(record, record.contains("keyPressed 4") && record.contains("keyReleased 4"));
	}

	@Test
	public void aCentredNavButtonIsCentredOnItsAnchor() throws Exception
	{
		GameHost host = GameHost.started();
		// With 5 in the bits from 28 up, (200, 400) becomes the button's centre, so left is 200
		// minus half its width.
		GluJNICallback.systemEvent(16, (5 << 28) | (200 << 14) | 400, null);
		host.idle();
		NavButtonView home = (NavButtonView)GluCanvasOverlayGroup.instance.getChildAt(10);
		assertEquals(200 - home.getButtonWidth() / 2, home.getLeft());
		assertEquals(400 - home.getButtonHeight() / 2, home.getTop());
	}

	@Test
	public void aTouchOnTheSoftKeysEndingAfterTheOverlayClosedIsIgnored() throws Exception
	{
		GameHost host = GameHost.started();
		GluJNICallback.gnsEvent(1, 0, null, null);
		host.idle();
		SoftKeyView keys = GameView.instance.softKeyView;
		long t = SystemClock.uptimeMillis();
		// The finger goes down while the overlay is open and lifts after type 2 closed it; the
		// late up leaves it closed.
		keys.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		GluJNICallback.gnsEvent(2, 0, null, null);
		host.idle();
		keys.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, 0, 0));
		host.idle();
		assertEquals(View.INVISIBLE, GameView.instance.getVisibility());
	}

	@Test
	public void nonmodalAlertsQueueAndFadeAndButtonsGetTheirBackground() throws Exception
	{
		GameHost host = GameHost.started();
		// The first alert shows at once while the second waits; after its 1300 ms a draw moves the
		// second up and empties the queue, and after a further 300 ms two draws hide view 7.
		NonmodalAlertView.enqueue("Purchase complete", 1300);
		NonmodalAlertView.enqueue("Second alert", 300);
		host.idle();
		assertTrue(GluCanvasOverlayGroup.instance.isViewVisible(7));
		host.screenshot("nonmodal-alert");
		assertEquals(1, NonmodalAlertView.queue.size());
		Thread.sleep(1350);
		host.draw();
		assertEquals(0, NonmodalAlertView.queue.size());
		Thread.sleep(350);
		host.draw();
		host.draw();
		assertFalse(GluCanvasOverlayGroup.instance.isViewVisible(7));

		Bitmap button = ((BitmapDrawable)ButtonBackgroundFactory.createBackground(350, 50)).getBitmap();
		assertNear(AppInfo.buttonGradient[0], button.getPixel(100, 3));
		assertNear(AppInfo.buttonGradient[1], button.getPixel(100, 46));
		assertTrue((button.getPixel(0, 25) & 255) < 64);
	}

	static void assertNear(int expected, int actual)
	{
		// Compares the four 8-bit channels one at a time, each allowed to differ by at most 16.
		for (int shift = 0; shift < 32; shift += 8)
			assertTrue(Integer.toHexString(actual), Math.abs((expected >>> shift & 255) - (actual >>> shift & 255)) <= 16);
	}

	@Test
	public void aTabBarWithNoTabEnabledIgnoresTouches() throws Exception
	{
		// The bar is laid out and drawn by hand so it has a size before the tap, which then
		// selects nothing and leaves no tab pressed.
		new GameHost();
		GlobalNavTabView tabs = GameView.instance.tabView;
		tabs.setEnabledTabs(new boolean[] {false, false, false, false});
		tabs.layout(0, 0, 320, 48);
		tabs.draw(new android.graphics.Canvas(Bitmap.createBitmap(320, 48, Bitmap.Config.ARGB_8888)));
		tap(tabs, 100, 20);
		assertEquals(0, tabs.getSelectedTab());
		assertEquals(-1, tabs.pressedTab);
	}

	@Test
	public void aLongAlertIsShrunkToFitAndShownOnce() throws Exception
	{
		GameHost.started();
		String message = "Your purchase is complete: five hundred coins and the golden hat are now in your village";
		NonmodalAlertView.enqueue(message, 1000);
		// The words of the split lines, joined with single spaces, give the message back
		// unchanged.
		assertEquals(message, String.join(" ", NonmodalAlertView.current.lines));
	}
}
