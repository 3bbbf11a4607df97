/*
 * Drives the game's modal dialogs through Robolectric: shown polls for the latest AlertDialog,
 * message and press read and click it, and screenshot renders its window to a PNG. The tests raise
 * dialogs with the engine's system event 9, by renaming the resource file away, with a d file in
 * the etc dir and with GluUtil.setDialog directly, and check both the text and what each button
 * does. Two tests first dismiss the start notice with its neutral button, and the @After hook
 * quits any running game so each test starts a new one.
 */
package com.nordanix.android;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Modal dialogs: GluUtil.setDialog, message 14, and the button that reaches the named callback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogTest
{
	/**
	 * Polls up to 300 times, idling the host and sleeping 10 ms each round (about 3 s plus idle
	 * time), because a dialog may be posted after the call that asks for it; returns null if none
	 * is showing by then.
	 */
	static AlertDialog shown(GameHost host) throws Exception
	{
		for (int i = 0; i < 300; i++)
		{
			host.idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing())
				return dialog;
			Thread.sleep(10);
		}
		return null;
	}

	static String message(AlertDialog dialog)
	{
		// String.valueOf turns a null message into the text "null" instead of throwing.
		return String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage());
	}

	static void press(GameHost host, AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		host.idle();
	}

	/** Draws the dialog's window as the screen would show it, to target/screens/NAME.png. */
	static void screenshot(AlertDialog dialog, String name) throws Exception
	{
		View view = dialog.getWindow().getDecorView();
		// A fixed 300 px width with an unspecified height lets the window be as tall as its
		// content; layout must follow measure before the bitmap can be sized.
		view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@org.junit.After
	public void quitTheGame()
	{
		GameHost.quitRunning();
	}

	@Test
	public void theQuitPromptAsksAndYesQuits() throws Exception
	{
		GameHost host = GameHost.started();
		press(host, shown(host), AlertDialog.BUTTON_NEUTRAL);
		// System event 9 asks for the quit prompt.
		GluJNICallback.systemEvent(9, 0, null);
		AlertDialog quit = shown(host);
		assertEquals("Do you want to quit the game?", message(quit));
		assertEquals("Bug Village", String.valueOf(org.robolectric.Shadows.shadowOf(quit).getTitle()));
		assertEquals("Yes", quit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("No", quit.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		screenshot(quit, "dialog-quit");
		press(host, quit, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(quit.isShowing());
		// No leaves destroyQueued unset, so the game keeps running.
		assertFalse(host.game.destroyQueued);

		GluJNICallback.systemEvent(9, 0, null);
		quit = shown(host);
		// Empties the probe log so that the later check sees only the engine calls made from Yes
		// onward.
		EngineProbe.drain();
		press(host, quit, AlertDialog.BUTTON_POSITIVE);
		assertFalse(quit.isShowing());
		assertTrue(host.game.destroyQueued);
		// Polls up to 100 times at 20 ms (about 2 s) for the activity to finish after the queued
		// destroy.
		for (int i = 0; i < 100 && !host.game.isFinishing(); i++)
		{
			Thread.sleep(20);
			host.idle();
		}
		assertTrue(host.game.isFinishing());
		// Quitting sends system event 3 to the engine.
		assertTrue(EngineProbe.drain().contains("systemEvent 3 0"));
	}

	@Test
	public void aMissingResourceFileAsksForTheSdCard() throws Exception
	{
		GameHost host = GameHost.started();
		press(host, shown(host), AlertDialog.BUTTON_NEUTRAL);
		File resources = new File(GluUtil.getSdCardFilePath());
		File away = new File(resources.getPath() + ".away");
		// With the resource file renamed away the game shows the SD-card dialog; it is renamed
		// back before Retry so that the retry finds it.
		assertTrue(resources.renameTo(away));
		AlertDialog ejected = shown(host);
		assertEquals("The SD card was removed. Insert it again to keep playing.", message(ejected));
		assertEquals("Retry", ejected.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertTrue(away.renameTo(resources));
		press(host, ejected, AlertDialog.BUTTON_POSITIVE);
		assertFalse(ejected.isShowing());
		// After Retry the engine ticks again and no dialog remains.
		assertTrue(host.awaitTicks(3));
		assertFalse(GluUtil.isDialogShowing());
	}

	@Test
	public void aChangedBuildShowsTheDebugModeNotice() throws Exception
	{
		// Writing a d file into the etc dir before the start leads to the debug-mode notice
		// checked below.
		File etc = RuntimeEnvironment.getApplication().getDir("etc", 0);
		try (FileOutputStream out = new FileOutputStream(new File(etc, "d")))
		{
			out.write(new byte[] {1, 2, 3, 4});
		}
		GameHost host = GameHost.started();
		AlertDialog notice = shown(host);
		assertEquals("This device switched from a debug build to a release build. The saved data has been reset.", message(notice));
		press(host, notice, AlertDialog.BUTTON_NEUTRAL);
		assertFalse(notice.isShowing());
		// The neutral button only closes the notice; the activity keeps running.
		assertFalse(host.game.isFinishing());
	}

	@Test
	public void dialogCallbacksAreFoundByName() throws Exception
	{
		// The activity is created but not started, and setDialog still shows its dialogs.
		GameHost host = new GameHost();
		// findMethodIntParam resolves a short class name in this package as well as the full name,
		// and gives null for an unknown method or class.
		Method quit = GluUtil.findMethodIntParam("GluCallbacks", "quitGameCallback");
		assertEquals(GluCallbacks.class, quit.getDeclaringClass());
		assertEquals(quit, GluUtil.findMethodIntParam("com.nordanix.android.GluCallbacks", "quitGameCallback"));
		assertNull(GluUtil.findMethodIntParam("GluCallbacks", "noSuchCallback"));
		assertNull(GluUtil.findMethodIntParam("NoSuchClass", "quitGameCallback"));

		// With a null callback the dialog still shows, and its button only closes it.
		GluUtil.setDialog("Title", "No callback", "OK", GluUtil.findMethodIntParam("GluCallbacks", "noSuchCallback"));
		AlertDialog dialog = shown(host);
		assertEquals("No callback", message(dialog));
		press(host, dialog, AlertDialog.BUTTON_NEUTRAL);
		assertFalse(dialog.isShowing());
		assertFalse(host.game.destroyQueued);

		// A null title falls back to the game's name, and Yes calls quitGameCallback, which queues
		// the destroy.
		GluUtil.setDialog(null, "Quit?", "Yes", "No", quit);
		dialog = shown(host);
		assertEquals("Bug Village", String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getTitle()));
		press(host, dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.game.destroyQueued);
	}
}
