package com.nordanix.android;

import static org.junit.Assert.*;

import com.tapjoy.ab;
import com.tapjoy.bv;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Tapjoy points (TapjoyManager): fetched from the connect stand-in, spent locally, kept in etc/tapjoy.dat. */
@RunWith(RobolectricTestRunner.class)
public class TapjoyPointsTest
{
	@After
	public void serverAsShipped()
	{
		ab.reachable = true;
		ab.balance = 0;
		ab.featuredApp = null;
	}

	static int tapjoy(int event, int arg)
	{
		return GluJNICallback.tapjoyEvent(event, arg, null, null);
	}

	/** COUNT engine frames of MS each (tapjoyEvent 5), then lets messages run and a points request end. */
	static void frames(GameHost host, int count, int ms) throws Exception
	{
		for (int i = 0; i < count; i++)
			tapjoy(5, ms);
		host.idle();
		for (int i = 0; i < 500 && TapjoyManager.instance.updateThread != null; i++)
			Thread.sleep(10);
	}

	/** Saves DATA to FILE as the game does: written to the tmp file, then checksummed into place. */
	static void save(SaveData data, File file) throws IOException
	{
		try (FileOutputStream out = new FileOutputStream(GluUtil.getTmpFile()))
		{
			data.writeTo(out);
		}
		assertTrue(GluUtil.writeChecksummedFile(file));
	}

	@Test
	public void pointsComeFromTheServerAreSpentLocallyAndKept() throws Exception
	{
		GameHost host = GameHost.started();
		File oldFile = new File(GluUtil.getSaveDirPath() + "tapjoy.dat");
		File file = new File(GluUtil.getEtcDirPath() + "tapjoy.dat");
		SaveData old = new SaveData(); // an older version kept 7 points in save/
		old.count = 7;
		save(old, oldFile);
		assertEquals(0, tapjoy(14, 0));

		frames(host, 5, 16); // the fifth frame: message 16, TapjoyManager.init
		assertEquals(1, tapjoy(14, 0));
		assertFalse(oldFile.exists());
		assertTrue(file.exists());
		assertEquals(7, tapjoy(3, 0));

		ab.balance = 30; // the player earned 30 on the offer wall
		tapjoy(9, 0);
		frames(host, 0, 0);
		assertEquals(37, tapjoy(3, 0));
		assertEquals(30, tapjoy(15, 0));
		assertEquals(1, tapjoy(4, 10));
		assertEquals(0, tapjoy(4, 100));
		assertEquals(27, tapjoy(3, 0));
		assertEquals(10, tapjoy(8, 0));

		host.quit();
		host = GameHost.started();
		frames(host, 5, 16);
		assertEquals(27, tapjoy(3, 0));

		// offline: points and the featured app are asked for again later
		ab.reachable = false;
		ab.balance = 50;
		bv app = new bv();
		app.a = 25;
		app.c = "Bug Racer";
		app.d = "Race the bugs";
		ab.featuredApp = app;
		tapjoy(9, 0);
		frames(host, 0, 0);
		frames(host, 1, 10000);
		assertEquals(27, tapjoy(3, 0));
		assertEquals(0, tapjoy(6, 0));
		assertEquals("", string(202));
		ab.reachable = true;
		frames(host, 1, 10000); // featured app: every 10 s
		assertEquals(1, tapjoy(6, 0));
		assertEquals("Bug Racer", string(202));
		assertEquals("Race the bugs", string(203));
		assertEquals(25, tapjoy(100, 0));
		assertEquals(5, tapjoy(101, 0));
		assertEquals(27, tapjoy(3, 0));
		frames(host, 1, 40000); // points: every 60 s
		assertEquals(47, tapjoy(3, 0));

		tapjoy(1, 0); // message 17: the offer wall
		host.idle();
		assertFalse(ShadowLog.getLogsForTag("Tapjoy").isEmpty());
	}

	static String string(int event)
	{
		String text = new String(GluJNICallback.tapjoyGetString(event));
		return text.substring(0, text.indexOf('\0'));
	}

	@Test
	public void aTamperedSaveIsDropped() throws Exception
	{
		GameHost host = GameHost.started();
		File file = new File(GluUtil.getEtcDirPath() + "tapjoy.dat");
		SaveData data = new SaveData();
		data.count = 9;
		save(data, file);
		try (RandomAccessFile edit = new RandomAccessFile(file, "rw"))
		{
			edit.seek(4 + 4 + 3); // past the checksum and the server total: the count's low byte
			edit.write(99);
		}
		frames(host, 5, 16);
		assertEquals(0, tapjoy(3, 0));
	}
}
