package com.nordanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.io.File;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** Films the engine asks for (GluJNICallback.movieEvent), on a screen large enough for them (GluUtil.areMoviesAllowed). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest
{
	/** The special pack (GPK): these files back to back, so at offsets 0, 120 and 320. */
	static final String[] PACK = { "intro.3gp", "theme.mp3", "outro.3gp" };
	static final int[] SIZES = { 120, 200, 360 };

	/** Starts the game with the special pack in place (packed mode). */
	static GameHost startPacked() throws Exception
	{
		DeviceQuirks.enabled = true;
		GameLet.specialFileNames = PACK;
		GameLet.specialFileSizes = SIZES;
		return GameHost.started();
	}

	/** Starts the game as it runs from its plain resource files (no pack in use). */
	static GameHost startPlain() throws Exception
	{
		GameHost host = GameHost.started();
		DeviceQuirks.enabled = false;
		return host;
	}

	/** Puts the file NAME beside the main resource file; returns its path. */
	static String beside(String name) throws Exception
	{
		File file = GpkDownloader.instance.getResourceFile(name);
		file.createNewFile();
		return file.getAbsolutePath();
	}

	/** Lets the media player play SOURCE (a path, or "fd@OFFSET" for a file descriptor from OFFSET on). */
	static void media(String source, int millis)
	{
		DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new MediaInfo(millis, 0));
	}

	static int movieEvent(int event, int param, String name)
	{
		return GluJNICallback.movieEvent(event, param, name == null ? null : name.getBytes());
	}

	/** The window system gives the shown video view its surface. */
	static void surfaceUp(SurfaceView view)
	{
		SurfaceHolder holder = view.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
		{
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 4, 480, 800);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(View view)
	{
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	static void assertGameShown(GameHost host) throws Exception
	{
		assertEquals(0, movieEvent(5, 0, null));
		assertEquals(View.INVISIBLE, VideoPlayerView.current.getVisibility());
		assertEquals(View.VISIBLE, GluCanvasOverlayGroup.instance.getVisibility());
		assertTrue(GameSurfaceView2.instance.hasFocus());
		assertTrue(host.awaitTicks(2));
	}

	@After
	public void restore()
	{
		GameLet.specialFileNames = null;
		GameLet.specialFileSizes = null;
		DeviceQuirks.enabled = true;
		GluUtil.initDeviceFlags(Build.VERSION.SDK_INT, Build.MODEL);
	}

	@Test
	public void filmFromTheGpkShowsOverTheGameUntilItEnds() throws Exception
	{
		GameHost host = startPacked();
		media("fd@320", 2000);
		assertEquals(1, movieEvent(1, 0, "movies/outro.3gp"));
		host.idle();
		VideoPlayerView video = VideoPlayerView.current;
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(View.INVISIBLE, GluCanvasOverlayGroup.instance.getVisibility());
		surfaceUp(video);
		assertFalse(video.isPlaying());
		assertEquals(1, movieEvent(5, 0, null));
		Thread.sleep(200);    // a frame begun before the film showed ends
		long frames = EngineProbe.ticks();
		Thread.sleep(500);
		assertEquals(frames, EngineProbe.ticks());

		movieEvent(2, 0, null);
		assertTrue(video.isPlaying());
		host.screenshot("film");
		movieEvent(3, 0, null);
		assertFalse(video.isPlaying());
		movieEvent(2, 0, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertGameShown(host);
	}

	@Test
	public void filmBesideTheMainFileEndsOnTouchOnlyWhenAllowed() throws Exception
	{
		GameHost host = startPlain();
		media(beside("intro.3gp"), 60000);
		assertEquals(1, movieEvent(1, 0, "intro.3gp"));
		host.idle();
		VideoPlayerView video = VideoPlayerView.current;
		surfaceUp(video);
		movieEvent(2, 0, null);
		assertTrue(video.isPlaying());

		movieEvent(6, 0, null);
		tap(video);
		assertEquals(1, movieEvent(5, 0, null));
		movieEvent(6, 1, null);
		tap(video);
		assertGameShown(host);
	}

	@Test
	public void legacyFilmPlaysInItsOwnActivityUntilTouched() throws Exception
	{
		GameHost host = startPlain();
		GluUtil.initDeviceFlags(6, Build.MODEL);
		media(beside("intro.3gp"), 60000);
		assertEquals(1, movieEvent(1, 0, "intro.3gp"));
		host.idle();
		Intent intent = shadowOf(GameLet.instance).getNextStartedActivity();
		assertEquals(DeviceMovieActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<DeviceMovieActivity> movie = Robolectric.buildActivity(DeviceMovieActivity.class, intent).setup();
		surfaceUp(DMAVideoView.instance);
		assertTrue(DMAVideoView.instance.isPlaying());
		assertEquals(1, movieEvent(5, 0, null));
		tap(DMAVideoView.instance);
		assertTrue(movie.get().isFinishing());
		assertEquals(0, movieEvent(5, 0, null));
	}

	/** The first file of the pack starts at offset 0: still its own slice, not the whole pack. */
	@Test
	public void firstGpkFileIsPlayedAsItsSlice() throws Exception
	{
		GameHost host = startPacked();
		media("fd@0", 60000);
		assertEquals(1, movieEvent(1, 0, "intro.3gp"));
		host.idle();
		surfaceUp(VideoPlayerView.current);
		movieEvent(2, 0, null);
		assertTrue(VideoPlayerView.current.isPlaying());
		movieEvent(4, 0, null);
		host.idle();
		assertGameShown(host);
	}

	/** As the game ships, no pack table is set while the pack keeps it in packed mode: nothing named is in the pack. */
	@Test
	public void filmTrackAndSpecialFileOutsideTheShippedPackLeaveTheGameRunning() throws Exception
	{
		GameHost host = GameHost.started();
		assertTrue(DeviceQuirks.enabled);
		assertEquals(0, movieEvent(1, 0, "movies/intro.3gp"));
		MusicTest.mp3Event(1, 1, "music/theme.mp3");
		assertEquals(0, MusicTest.mp3Event(16, 0, null));
		assertEquals(0, GluJNICallback.systemEvent(102, 0, "intro.3gp".getBytes()));
		host.idle();
		assertEquals(View.INVISIBLE, VideoPlayerView.current.getVisibility());
		assertTrue(host.awaitTicks(2));
	}

	/** The engine is linked at the download screen, before the game view (and its video view) is built. */
	@Test
	public void filmAskedForBeforeTheGameViewIsRefused() throws Exception
	{
		GameHost.placeResourcePack();
		GameHost host = new GameHost();
		host.probeSurfaceCreated();
		assertNull(VideoPlayerView.current);
		assertEquals(0, movieEvent(1, 0, "intro.3gp"));
		for (int i = 0; i < 10 && host.game.glView == null; i++)
			host.draw();
		host.gameSurfaceReady(320, 470);
		assertTrue(host.awaitTicks(2));
	}

	@Test
	public void missingOrUnplayableFilmLeavesTheGameRunning() throws Exception
	{
		GameHost host = startPlain();
		assertEquals(0, movieEvent(1, 0, "missing.3gp"));
		host.idle();
		assertEquals(View.INVISIBLE, VideoPlayerView.current.getVisibility());
		assertTrue(host.awaitTicks(2));

		// present, but the player cannot open it (no media known for it)
		beside("broken.3gp");
		assertEquals(1, movieEvent(1, 0, "broken.3gp"));
		host.idle();
		surfaceUp(VideoPlayerView.current);
		assertGameShown(host);
	}
}
