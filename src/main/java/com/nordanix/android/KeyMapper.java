/*
 * Input helpers for GameSurfaceView2 and CursorView: the key code handed to native code and the
 * overlays, the touchpad test for the Xperia Play (Sony Ericsson R800), and the switching of that
 * touchpad's position events while the game view is shown.
 */
package com.nordanix.android;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class KeyMapper
{
	/**
	 * The key code the game uses for the event: native code takes the Android key codes as they
	 * are, so this is the event's own code.
	 */
	public static int translate(KeyEvent event)
	{
		return event.getKeyCode();
	}

	/** True when the motion event comes from the Xperia Play touchpad. */
	public static boolean isTouchpadEvent(MotionEvent event)
	{
		return GluUtil.getSource(event) == InputDevice.SOURCE_TOUCHPAD;
	}

	/** The game view became visible: on the R800 the touchpad starts sending position events. */
	public static void onShown()
	{
		if (DeviceQuirks.isSonyR800())
			GluUtil.setPositionEvents(true);
	}

	/** The game view was hidden: on the R800 the touchpad stops sending position events. */
	public static void onHidden()
	{
		if (DeviceQuirks.isSonyR800())
			GluUtil.setPositionEvents(false);
	}
}
