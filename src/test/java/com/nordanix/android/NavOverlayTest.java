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
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void opensOverTheGameWithItsTabsAndClosesOnBack() throws Exception
	{
		GameHost host = GameHost.started();
		GluJNICallback.gnsEvent(3, 0, new byte[] {1, 1, 1, 1}, null);
		EngineProbe.drain();
		GluJNICallback.gnsEvent(1, 0, null, null);
		host.idle();
		assertEquals(View.VISIBLE, GameView.instance.getVisibility());
		assertTrue(host.game.nativePaused);
		String record = EngineProbe.drain();
		assertTrue(record, record.contains("systemEvent 1 0"));
		System.out.println("focus: " + host.game.getCurrentFocus());

		GlobalNavTabView tabs = GameView.instance.tabView;
		assertEquals(3, tabs.enabledIndices.length);
		tap(tabs, tabs.getWidth() - 1, tabs.getHeight() / 2);
		assertEquals(2, tabs.getSelectedTab());
		tap(tabs, 1, tabs.getHeight() / 2);
		assertEquals(0, tabs.getSelectedTab());
		host.screenshot("nav-overlay");

		host.game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.idle();
		record = EngineProbe.drain();
		System.out.println("back: " + record);
		assertEquals(View.INVISIBLE, GameView.instance.getVisibility());
		assertFalse(host.game.nativePaused);
		assertTrue(record, record.contains("systemEvent 2 0"));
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
		GluJNICallback.systemEvent(16, (200 << 14) | 400, null);
		GluJNICallback.systemEvent(17, (260 << 14) | 400, null);
		host.idle();
		GluCanvasOverlayGroup group = GluCanvasOverlayGroup.instance;
		assertTrue(group.isViewVisible(10));
		assertTrue(group.isViewVisible(11));
		View home = group.getChildAt(10);
		View back = group.getChildAt(11);
		System.out.println("home " + home.getLeft() + "," + home.getTop() + " " + home.getWidth() + "x" + home.getHeight() + " vis " + home.getVisibility());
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
		System.out.println("back button: " + record);
		assertTrue(record, record.contains("keyPressed"));
	}

	@Test
	public void nonmodalAlertsQueueAndFade() throws Exception
	{
		GameHost host = GameHost.started();
		NonmodalAlertView.enqueue("Purchase complete", 300);
		NonmodalAlertView.enqueue("Second alert", 300);
		host.idle();
		assertTrue(GluCanvasOverlayGroup.instance.isViewVisible(7));
		host.screenshot("nonmodal-alert");
		assertEquals(1, NonmodalAlertView.queue.size());
		Thread.sleep(350);
		host.draw();
		assertEquals(0, NonmodalAlertView.queue.size());
		Thread.sleep(350);
		host.draw();
		host.draw();
		assertFalse(GluCanvasOverlayGroup.instance.isViewVisible(7));

		Bitmap button = ((BitmapDrawable)ButtonBackgroundFactory.createBackground(350, 50)).getBitmap();
		System.out.println("button " + Integer.toHexString(button.getPixel(100, 3)) + " " + Integer.toHexString(button.getPixel(100, 46)) + " " + Integer.toHexString(button.getPixel(340, 25)) + " " + Integer.toHexString(button.getPixel(0, 0)));
	}

	@Test
	public void aTabBarWithNoTabEnabledIgnoresTouches() throws Exception
	{
		GameHost host = new GameHost();
		GlobalNavTabView tabs = GameView.instance.tabView;
		tabs.setEnabledTabs(new boolean[] {false, false, false, false});
		tabs.layout(0, 0, 320, 48);
		tap(tabs, 100, 20);
		assertEquals(0, tabs.getSelectedTab());
		assertEquals(-1, tabs.pressedTab);
	}
}
