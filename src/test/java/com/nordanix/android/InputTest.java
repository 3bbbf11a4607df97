package com.nordanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputTest
{
	/**
	 * Sends one single-pointer event through the activity with its source set explicitly, since
	 * the source decides whether the game passes it on; idling lets posted work run before the
	 * record is read.
	 */
	private static void touch(GameHost host, int action, float x, float y, int source)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		event.setSource(source);
		host.game.dispatchTouchEvent(event);
		host.idle();
	}

	@Test
	public void touchesReachTheEngineAsPointersOfSlotZero() throws Exception
	{
		GameHost host = GameHost.started();
		EngineProbe.drain();
		// Down, move and up of one finger become pressed, dragged and released on pointer slot 0,
		// with coordinates unchanged.
		touch(host, MotionEvent.ACTION_DOWN, 100, 200, InputDevice.SOURCE_TOUCHSCREEN);
		touch(host, MotionEvent.ACTION_MOVE, 150, 220, InputDevice.SOURCE_TOUCHSCREEN);
		touch(host, MotionEvent.ACTION_UP, 150, 220, InputDevice.SOURCE_TOUCHSCREEN);
		String record = EngineProbe.drain();
		assertTrue(record, record.contains("pointerPressed 0 100 200"));
		assertTrue(record, record.contains("pointerDragged 0 150 220"));
		assertTrue(record, record.contains("pointerReleased 0 150 220"));
	}

	@Test
	public void touchesFromOtherSourcesAreDropped() throws Exception
	{
		GameHost host = GameHost.started();
		EngineProbe.drain();
		touch(host, MotionEvent.ACTION_DOWN, 100, 200, InputDevice.SOURCE_TRACKBALL);
		assertFalse(EngineProbe.drain().contains("pointer"));
	}

	@Test
	public void keysReachTheEngineOnceEach() throws Exception
	{
		GameHost host = GameHost.started();
		EngineProbe.drain();
		// Two downs of DPAD_LEFT (key code 21) with no up between yield a single keyPressed; the
		// exact equality below also proves nothing else was sent.
		host.game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		host.game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		host.game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		host.idle();
		String record = EngineProbe.drain();
		assertEquals("keyPressed 21\nkeyReleased 21\n", record);
	}

	private static void tap(GameHost host, android.view.View view)
	{
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		host.idle();
	}

	@Test
	public void navButtonsSendHomeAndBack() throws Exception
	{
		GameHost host = GameHost.started();
		EngineProbe.drain();
		// Child 10 of the overlay group starts the home screen; child 11 sends BACK (key code 4)
		// as a press and a release.
		tap(host, GluCanvasOverlayGroup.instance.getChildAt(10));
		Intent home = shadowOf(host.game).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		tap(host, GluCanvasOverlayGroup.instance.getChildAt(11));
		assertEquals("keyPressed 4\nkeyReleased 4\n", EngineProbe.drain());
	}
}
