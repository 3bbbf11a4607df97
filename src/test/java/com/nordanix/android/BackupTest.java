/*
 * Checks the save backup against real files: a slot file written into the app's save dir, its copy
 * under the external files dir, and the notice dialog shown at start. The second test depends on
 * its order: a save exists before the first start, so the notice is recorded; quit copies the
 * save; the save dir is then emptied and a new start restores from the copy.
 */
package com.nordanix.android;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.os.Environment;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The save backup: copied to the external files dir on quit, restored on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest
{
	/**
	 * Writes size zero bytes, which is all the length checks need.
	 */
	static void write(File file, int size) throws Exception
	{
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(new byte[size]);
		}
	}

	static final File backup = new File(Environment.getExternalStorageDirectory(), "Android/data/com.nordanix.android.bugvillage/files");

	/** The very first start: the resource pack lies in the backup folder, but it is no save. */
	@Test
	public void aFirstStartRestoresNothingAndShowsTheBackupNotice() throws Exception
	{
		GameHost host = GameHost.started();
		AlertDialog notice = DialogTest.shown(host);
		assertTrue(DialogTest.message(notice), DialogTest.message(notice).contains(backup.getAbsolutePath()));
		assertTrue(GluUtil.isSaveDirEmpty());
	}

	@Test
	public void savesAreBackedUpOnQuitAndRestoredOnAFreshInstall() throws Exception
	{
		File save = RuntimeEnvironment.getApplication().getDir("save", 0);
		write(new File(save, "slot1.sav"), 2000);
		GameHost host = GameHost.started();
		AlertDialog notice = DialogTest.shown(host);
		assertTrue(DialogTest.message(notice), DialogTest.message(notice).contains(backup.getAbsolutePath()));
		// backupnotify.dat holds one byte once the notice has been shown.
		assertEquals(1, new File(save, "backupnotify.dat").length());
		DialogTest.press(host, notice, AlertDialog.BUTTON_NEUTRAL);
		// Asking for the disclosure again raises no new dialog, so the latest dialog is still the
		// first notice.
		GluUtil.showBackupDisclosure();
		host.idle();
		assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());

		// A 200 KiB file (200 << 10 = 204800 bytes) that the quit must not copy, unlike the
		// 2000-byte slot file; properties.dat is not copied either.
		write(new File(save, "replay.dat"), 200 << 10);
		host.quit();
		assertEquals(2000, new File(backup, "slot1.sav").length());
		assertFalse(new File(backup, "replay.dat").exists());
		assertFalse(new File(backup, "properties.dat").exists());

		for (File file : save.listFiles())
			file.delete();
		host = GameHost.started();
		assertEquals(2000, new File(save, "slot1.sav").length());
		notice = DialogTest.shown(host);
		assertEquals("Your saved game for Bug Village has been restored from the backup on the SD card.", DialogTest.message(notice));
	}
}
