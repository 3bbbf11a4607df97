package com.nordanix.android;

import static org.junit.Assert.*;

import android.os.Environment;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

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

	/** The engine stand-in's nativeChecksum of this content: glujni.c hashes each 4 KiB read with FNV-1a from the
	 * offset basis ^ the hash so far (128 KiB to begin with), and adds the size << 32. */
	static long checksum(byte[] b)
	{
		int h = 128 * 1024;
		for (int i = 0; i < b.length; i++)
		{
			if (i % 4096 == 0)
				h ^= 0x811C9DC5;
			h = (h ^ (b[i] & 0xff)) * 16777619;
		}
		return (h & 0xffffffffL) + ((long)b.length << 32);
	}

	/** A fresh install: no save files, nothing on the SD card (the host's files outlive a test). */
	static void wipe()
	{
		for (File dir : new File[] { RuntimeEnvironment.getApplication().getDir("save", 0),
			new File(Environment.getExternalStorageDirectory(), "Android") })
		{
			GluUtil.deleteRecursively(dir);
			dir.delete();
		}
	}

	@Before
	public void setUp() throws Exception
	{
		wipe();
		files = new FileHost();
		files.put("/main", MAIN);
		sizeA = GameLet.resFileChecksum;
		sizeB = GameLet.resFileSize;
		GameLet.resFileChecksum = checksum(MAIN);
		GameLet.resFileSize = MAIN.length;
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
		if (host != null)
			host.quit();
		files.stop();
		GameLet.resFileChecksum = sizeA;
		GameLet.resFileSize = sizeB;
		GameLet.specialFileNames = null;
		GameLet.specialFileSizes = null;
		GameLet.specialFileUrl = null;
		DeviceQuirks.enabled = true;
		GpkDownloader.currentGpkPath = null;
		wipe();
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

	/** Waits, without ticking, until the pack download that the main download's thread went on to is over. */
	void awaitPack() throws Exception
	{
		for (int i = 0; i < 1000 && !(view().state == 7 && view().downloadDone && GpkDownloader.instance.downloadThread == null); i++)
			Thread.sleep(10);
	}

	/** Ticks the screen (draws) until it is in the given state; fails after some 10 s. */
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

	/** State 17 sends message 1 once the window has focus: the game's views come up and the engine ticks. */
	void gameStarts() throws Exception
	{
		for (int i = 0; i < 10 && host.game.glView == null; i++)
			host.draw();
		assertTrue(host.game.glView instanceof GameFrame);
		host.gameSurfaceReady(320, 470);
		assertTrue(host.awaitTicks(3));
	}

	@Test
	public void freshDownloadThenGameStarts() throws Exception
	{
		start();
		tickTo(4);
		assertTrue(message(), message().contains("download 5KB"));
		host.screenshot("download-prompt");
		files.hold("/main", 3000);
		tap(0);
		tickTo(5);
		for (int i = 0; i < 500 && view().downloadedBytes < 3000; i++)
			Thread.sleep(10);
		host.draw();
		assertEquals("Downloading game data... 50%", message());
		host.screenshot("download-progress");
		files.release();
		tickTo(8);
		assertArrayEquals(MAIN, GluUtil.readFileBytes(new File(GluUtil.getSaveFilePath())));
		view().lastFrameTime -= 10000; // the ad pause of state 8 lasts 10 s
		tickTo(17);
		gameStarts();
	}

	@Test
	public void droppedDownloadRestartsOrResumesOnNextStart() throws Exception
	{
		start();
		tickTo(4);
		files.cut("/main", 2500);
		tap(0);
		tickTo(9);
		assertEquals("The connection was lost during the download.", message());
		host.screenshot("download-dropped");
		tap(6); // retry: a partial file is there, so resume or restart
		tickTo(10);
		tap(11);
		tickTo(11);
		tap(8); // yes, restart
		tickTo(4);
		files.cut("/main", 3500);
		tap(0);
		tickTo(9);
		assertEquals("GET /main", files.requests.get(1));
		File partial = new File(GluUtil.getSaveFilePath());
		assertEquals(3500, partial.length());
		assertEquals(1, GluUtil.readFileBytes(GpkDownloader.instance.getStatusFile())[0]);

		start(); // the next start offers to resume
		tickTo(10);
		host.screenshot("download-resume-prompt");
		tap(10);
		tickTo(8);
		assertEquals("GET /main bytes=3500-", files.requests.get(2));
		assertArrayEquals(MAIN, GluUtil.readFileBytes(partial));
		view().lastFrameTime -= 10000;
		tickTo(17);
	}

	@Test
	public void hostDownThenRetryCompletes() throws Exception
	{
		files.stop();
		start();
		tickTo(4);
		tap(0);
		tickTo(9);
		assertEquals("Could not connect to the download server. Please check your connection.", message());
		host.screenshot("download-failed");
		files.start();
		tap(6);
		tickTo(4);
		tap(0);
		tickTo(8);
		assertArrayEquals(MAIN, GluUtil.readFileBytes(new File(GluUtil.getSaveFilePath())));
	}

	@Test
	public void wrongSizeShowsErrorAndExitQuits() throws Exception
	{
		files.put("/main", bytes(5000, 7));
		start();
		tickTo(4);
		tap(0);
		tickTo(9);
		assertTrue(message(), message().startsWith("The downloaded data does not match this version of Bug Village"));
		tap(7);
		assertTrue(host.game.isFinishing());
	}

	@Test
	public void noSpaceShowsStorageError() throws Exception
	{
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 1, 1);
		start();
		tickTo(4);
		tap(0);
		tickTo(9);
		assertEquals("Not enough free storage. The download needs 6,000 bytes, but only 4,096 bytes are free.", message());
	}

	@Test
	public void sdCardDownloadThenCardMissing() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
		tickTo(4);
		tap(1);
		tickTo(8);
		assertArrayEquals(MAIN, GluUtil.readFileBytes(new File(GluUtil.getSdCardFilePath())));
		view().lastFrameTime -= 10000;
		tickTo(17);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start();
		tickTo(100);
		assertTrue(message(), message().startsWith("No SD card was found."));
		tap(17); // continue without it: the game data is downloaded again
		tickTo(4);
		File android = new File(Environment.getExternalStorageDirectory(), "Android");
		GluUtil.deleteRecursively(android);
		android.delete();
		android.createNewFile(); // no card to write on
		tap(1);
		tickTo(9);
		assertEquals("No SD card is available. Insert an SD card or choose phone memory.", message());
	}

	@Test
	public void resumeAnsweredWith200StartsOver() throws Exception
	{
		start();
		tickTo(4);
		files.cut("/main", 2500);
		tap(0);
		tickTo(9);
		tap(6);
		tickTo(10);
		files.ignoreRange = true;
		tap(10);
		tickTo(8);
		assertArrayEquals(MAIN, GluUtil.readFileBytes(new File(GluUtil.getSaveFilePath())));
	}

	/** Defines a special pack of three files, served at /pack. */
	byte[] definePack()
	{
		GameLet.specialFileNames = new String[] { "a.dat", "b.dat", "c.dat" };
		GameLet.specialFileSizes = new int[] { 1000, 2500, 500 };
		GameLet.specialFileUrl = "Glu-Special-File-URL";
		byte[] pack = bytes(4000, 3);
		files.put("/pack", pack);
		return pack;
	}

	void checkPackFiles(byte[] pack, File dir) throws Exception
	{
		for (int i = 0, at = 0; i < 3; at += GameLet.specialFileSizes[i++])
			assertArrayEquals(java.util.Arrays.copyOfRange(pack, at, at + GameLet.specialFileSizes[i]),
				GluUtil.readFileBytes(new File(dir, GameLet.specialFileNames[i])));
	}

	@Test
	public void specialPackDownloadsAfterMainFileAndSplits() throws Exception
	{
		byte[] pack = definePack();
		start();
		host.game.gameProperties.put(GameLet.specialFileUrl, files.url("/pack"));
		tickTo(4);
		assertTrue(message(), message().contains("download 9KB of game data, including an extra data pack"));
		files.hold("/pack", 2000);
		tap(0);
		for (int i = 0; i < 1000 && !(view().state == 7 && view().downloadedBytes >= 2000); i++)
			Thread.sleep(10);
		Thread.sleep(100);
		host.draw();
		assertEquals("Downloading the extra data pack... 80%", message());
		host.screenshot("download-pack-progress");
		files.release();
		awaitPack();
		tickTo(8);
		checkPackFiles(pack, new File(GluUtil.getSaveDirPath()));
		view().lastFrameTime -= 10000;
		tickTo(17);
		gameStarts();
	}

	/** Places a preloaded GPK of the pack's size where GpkDownloader looks for it. */
	File placeGpk(byte[] content) throws Exception
	{
		File gpk = new File(GluUtil.getExternalFilesDir(), "bugginout.gpk");
		java.nio.file.Files.write(gpk.toPath(), content);
		return gpk;
	}

	@Test
	public void preloadedGpkIsUsedPacked() throws Exception
	{
		byte[] pack = definePack();
		start();
		File gpk = placeGpk(pack);
		tickTo(17);
		assertEquals(gpk.getAbsolutePath(), GpkDownloader.currentGpkPath);
		gameStarts();
		EngineProbe.drain();
		GluJNI.initResFileJ(); // as the engine asks for its resource paths
		assertTrue(EngineProbe.drain().contains("systemEvent 30 0 " + gpk.getAbsolutePath()));
		assertTrue(files.requests.isEmpty());
	}

	@Test
	public void preloadedGpkIsUnpacked() throws Exception
	{
		byte[] pack = definePack();
		byte[] reversed = new byte[pack.length]; // the unpacker reads the pack stored back to front
		for (int i = 0; i < pack.length; i++)
			reversed[i] = pack[pack.length - 1 - i];
		GameLet.resFileSize = 1; // the resource file is then the 1-byte marker beside the unpacked files
		GameLet.resFileChecksum = checksum(new byte[1]);
		DeviceQuirks.enabled = false;
		start();
		File gpk = placeGpk(reversed);
		host.screenshot("download-unpacking"); // the first frame enters state 1, which starts the UnpackThread
		assertEquals(1, view().state);
		assertTrue(message(), message().startsWith("Preparing game data"));
		tickTo(17);
		assertEquals(100, GpkDownloader.instance.getProgress());
		assertFalse(gpk.exists());
		checkPackFiles(pack, gpk.getParentFile());
	}

	@Test
	public void licenceCheckRefusesAndPackComesFromProperties() throws Exception
	{
		definePack();
		start();
		host.game.gameProperties.put(GameLet.specialFileUrl, files.url("/pack"));
		assertFalse(GpkDownloader.licenseResolved);
		tickTo(4); // entering the prompt runs the check; the stand-in refuses at once
		assertTrue(GpkDownloader.licenseResolved);
		assertNull(GpkDownloader.overrideUrl);
		tap(0);
		awaitPack();
		assertEquals(java.util.Arrays.asList("GET /main", "GET /pack"), files.requests);
		tickTo(8);
	}

	@Test
	public void existingFileIsChecksummed() throws Exception
	{
		byte[] damaged = MAIN.clone();
		damaged[100] ^= 1;
		java.nio.file.Files.write(new File(GluUtil.getSaveFilePath()).toPath(), damaged);
		EngineProbe.drain();
		start();
		tickTo(9);
		assertTrue(EngineProbe.drain().contains("nativeChecksum " + GluUtil.getSaveFilePath()));
		assertEquals("The game data is damaged (checksum " + checksum(damaged) + ").", message());
		host.screenshot("download-checksum-failed");
		tap(6);
		tickTo(4);
		tap(0);
		tickTo(8);
		view().lastFrameTime -= 10000;
		tickTo(17);
	}

	/** Defines the pack, cuts its download at 1500 bytes and retries: the main file checks out, the pack is partial. */
	byte[] packCutThenRetried() throws Exception
	{
		byte[] pack = definePack();
		start();
		host.game.gameProperties.put(GameLet.specialFileUrl, files.url("/pack"));
		tickTo(4);
		files.cut("/pack", 1500);
		tap(0);
		awaitPack();
		tickTo(9);
		tap(6);
		tickTo(10);
		return pack;
	}

	@Test
	public void droppedPackThenRestartStartsOver() throws Exception
	{
		byte[] pack = packCutThenRetried();
		tap(11);
		tickTo(11);
		tap(8); // restart deletes both
		tickTo(4);
		assertTrue(message(), message().contains("download 9KB"));
		tap(0);
		awaitPack();
		tickTo(8);
		assertEquals(java.util.Arrays.asList("GET /main", "GET /pack", "GET /main", "GET /pack"), files.requests);
		checkPackFiles(pack, new File(GluUtil.getSaveDirPath()));
	}

	@Test
	public void packResumeAnsweredWith200StartsOver() throws Exception
	{
		byte[] pack = packCutThenRetried();
		files.ignoreRange = true;
		tap(10);
		awaitPack();
		tickTo(8);
		assertEquals("GET /pack bytes=1500-", files.requests.get(2));
		checkPackFiles(pack, new File(GluUtil.getSaveDirPath()));
	}
}
