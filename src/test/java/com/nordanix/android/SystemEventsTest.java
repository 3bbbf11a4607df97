/*
 * Checks two things: how engine system events and the player's setting drive the wake lock, and
 * how a changed package checksum in etc/d makes the next launch wipe saves and show a dialog.
 */
package com.nordanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest
{
	@Test
	public void wakeLockIsHeldWhileTheEngineAndSettingAllowIt() throws Exception
	{
		GameHost host = GameHost.started();
		GluJNICallback.systemEvent(3, 0, null);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// Event 18 reports whether the wake lock is in use: 1 while it is held here, and 0 after
		// event 19 with argument 0 turns it off.
		assertEquals(1, GluJNICallback.systemEvent(18, 0, null));

		host.controller.pause();
		assertFalse(lock.isHeld());
		host.controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		GluJNICallback.systemEvent(19, 0, null);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(0, GluJNICallback.systemEvent(18, 0, null));
		// Turning it off must leave a file named wl in the etc folder.
		assertTrue(new File(GluUtil.getEtcDirPath() + "wl").exists());
		GluJNICallback.systemEvent(19, 1, null);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		GluJNICallback.systemEvent(4, 0, null);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void aChangedPackageChecksumWipesSavesAndTellsThePlayer() throws Exception
	{
		GameHost first = GameHost.started();
		File etc = new File(GluUtil.getEtcDirPath());
		File save = new File(GluUtil.getSaveDirPath(), "slot1.sav");
		new FileOutputStream(save).close();
		first.quit();
		// With four bytes in etc/d that don't match the package, the next GameHost deletes
		// slot1.sav in its constructor, before any surface exists. The dialog comes only after
		// probeSurfaceCreated.
		try (FileOutputStream out = new FileOutputStream(new File(etc, "d")))
		{
			out.write(new byte[] { 1, 2, 3, 4 });
		}
		GameHost host = new GameHost();
		assertFalse(save.exists());
		host.probeSurfaceCreated();
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(host.game.getString(com.nordanix.android.bugvillage.R.string.DEBUG_FROM_DEBUG_TO_RELEASE),
			shadowOf(dialog).getMessage().toString());
	}
}
