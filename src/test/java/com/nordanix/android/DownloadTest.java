package com.nordanix.android;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import files.FileHost;
import java.io.File;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The resource-file download screen (ResFileDownloadView + GpkDownloader) against a loopback file host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest
{
	static final byte[] MAIN = bytes(6000, 7);
	FileHost files;
	GameHost host;
	long sizeA, sizeB;

	static byte[] bytes(int n, int seed)
	{
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte)(i * 31 + seed + (i >> 8));
		return b;
	}

	/** The engine stand-in's nativeChecksum of this content (glujni.c: FNV-1a seeded with 128 KiB, plus size << 32). */
	static long checksum(byte[] b)
	{
		int h = 0x811C9DC5 ^ (128 * 1024);
		for (byte x : b)
			h = (h ^ (x & 0xff)) * 16777619;
		return (h & 0xffffffffL) + ((long)b.length << 32);
	}

	@Before
	public void setUp() throws Exception
	{
		files = new FileHost();
		files.put("/main", MAIN);
		sizeA = GameLet.resFileSizeA;
		sizeB = GameLet.resFileSizeB;
		GameLet.resFileSizeA = checksum(MAIN);
		GameLet.resFileSizeB = MAIN.length;
		for (String name : new String[] { "licenseChecked", "licenseResolved" })
		{
			Field f = GpkDownloader.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, false);
		}
		GpkDownloader.overrideUrl = null;
	}

	@After
	public void tearDown()
	{
		files.stop();
		GameLet.resFileSizeA = sizeA;
		GameLet.resFileSizeB = sizeB;
		GameLet.specialFileNames = null;
		GameLet.specialFileSizes = null;
		GameLet.specialFileUrl = null;
		DeviceQuirks.enabled = true;
	}

	/** Launches the game (no resource file unless the test placed one) up to the download screen. */
	GameHost start() throws Exception
	{
		host = new GameHost();
		host.game.gameProperties.put(GameLet.resFileUrlKey, files.url("/main"));
		host.probeSurfaceCreated();
		return host;
	}

	ResFileDownloadView view()
	{
		return ResFileDownloadView.activeInstance;
	}

	/** Ticks the screen (draws) until it is in the given state; fails after 10 s. */
	void tickTo(int state) throws Exception
	{
		for (int i = 0; i < 1000 && view().state != state; i++)
		{
			host.draw();
			Thread.sleep(10);
		}
		assertEquals(message(), state, view().state);
	}

	String message()
	{
		for (TextWidget e : view().elements)
			if (e instanceof TextElement)
				return ((TextElement)e).text;
		return null;
	}

	/** Taps the button with the given event id, as a finger would, and lets the screen tick once. */
	void tap(int id) throws Exception
	{
		for (TextWidget e : view().elements)
			if (e instanceof ButtonElement && e.getId() == id)
			{
				int x = (e.left + e.right) / 2, y = (e.top + e.bottom) / 2;
				long t = SystemClock.uptimeMillis();
				view().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				view().onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
				host.draw();
				return;
			}
		fail("no button " + id + " in state " + view().state);
	}

	@Test
	public void freshDownloadThenGameStarts() throws Exception
	{
		start();
		tickTo(4);
		assertTrue(message(), message().contains("5KB"));
		host.screenshot("download-prompt");
		files.holdAt = 3000;
		tap(0);
		tickTo(5);
		for (int i = 0; i < 500 && view().downloadedBytes < 3000; i++)
			Thread.sleep(10);
		host.draw();
		assertTrue(message(), message().contains("50%"));
		host.screenshot("download-progress");
		files.release();
		tickTo(8);
		view().lastFrameTime -= 10000;
		tickTo(17);
		assertTrue(host.game.glView instanceof GameFrame);
		assertArrayEquals(MAIN, GluUtil.readFileBytes(new File(GluUtil.getSaveFilePath())));
	}
}
