package com.nordanix.android;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.google.ads.GoogleAdView;
import files.FileHost;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The download screen's ad (ResDownloadViewGroup, with the default network AdSense) while the resource pack downloads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdDownloadScreenTest
{
	private final byte[] pack = new byte[6000];
	private final long sizeA = GameLet.resFileChecksum, sizeB = GameLet.resFileSize;
	private FileHost files;
	private GameHost host;

	/** As on a fresh install, the licence has not been checked (the download screen checks it). */
	private static void licenceUnchecked() throws Exception
	{
		Field checked = GpkDownloader.class.getDeclaredField("licenseChecked");
		checked.setAccessible(true);
		checked.set(null, false);
		GpkDownloader.licenseResolved = false;
		GpkDownloader.overrideUrl = null;
	}

	@After
	public void tearDown() throws Exception
	{
		licenceUnchecked();
		files.stop();
		GameLet.resFileChecksum = sizeA;
		GameLet.resFileSize = sizeB;
		DeviceQuirks.enabled = true; // the download turned it off
	}

	private ResFileDownloadView screen()
	{
		return ResFileDownloadView.activeInstance;
	}

	private void drawUntil(boolean downloading) throws Exception
	{
		for (int i = 0; i < 1000 && isDownloading() != downloading; i++)
		{
			screen().lastFrameTime -= 1000;
			host.draw();
			Thread.sleep(10);
		}
		assertEquals(downloading, isDownloading());
	}

	private boolean isDownloading()
	{
		int state = screen().state;
		return state == 5 || state == 7 || state == 8;
	}

	@Test
	public void adSitsBelowTheDownloadWhileItRuns() throws Exception
	{
		// The pack and its expected size and checksum (the engine stand-in's nativeChecksum: FNV-1a from 128 KiB)
		int hash = 0x811C9DC5 ^ (128 * 1024);
		for (byte b : pack)
			hash = (hash ^ (b & 0xff)) * 16777619;
		GameLet.resFileChecksum = (hash & 0xffffffffL) + ((long)pack.length << 32);
		GameLet.resFileSize = pack.length;
		files = new FileHost();
		files.put("/main", pack);
		files.holdAt = 3000;
		licenceUnchecked();

		host = new GameHost();
		host.game.gameProperties.put(GameLet.resFileUrlKey, files.url("/main"));
		host.probeSurfaceCreated();
		for (int i = 0; i < 1000 && screen().state != 4; i++)
			host.draw();
		for (TextWidget e : screen().elements) // the prompt's download button
			if (e instanceof ButtonElement && e.getId() == 0)
			{
				long t = SystemClock.uptimeMillis();
				screen().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, e.left + 1, e.top + 1, 0));
				screen().onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, e.left + 1, e.top + 1, 0));
			}
		drawUntil(true);

		View ad = ResDownloadViewGroup.instance.getChildAt(1);
		assertTrue(ad instanceof GoogleAdView);
		assertEquals(View.VISIBLE, ad.getVisibility());
		int width = GluUtil.scaleForDensity(300), height = GluUtil.scaleForDensity(250);
		assertEquals((320 - width) / 2, ad.getLeft());
		assertEquals(470 - height, ad.getTop());
		assertEquals(width, ad.getWidth());
		assertEquals(height, ad.getHeight());
		ad.setBackgroundColor(Color.CYAN); // the stand-in draws nothing: show its slot
		host.screenshot("ads-download");

		files.release();
		drawUntil(false); // the pack is in: on to the next step
		assertEquals(View.INVISIBLE, ad.getVisibility());
	}
}
