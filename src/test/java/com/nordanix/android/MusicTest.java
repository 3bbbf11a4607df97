/*
 * Runs the engine's music calls against Robolectric's MediaPlayer shadow, whose create listener
 * collects each player the game makes so a test can read its data source, looping, position and
 * volume. Tests start the game through VideoTest's helpers and undo that setup with
 * VideoTest.restore.
 */
package com.nordanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Music tracks the engine plays through GluJNICallback.mp3Event. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest
{
	final List<MediaPlayer> players = new ArrayList<>();

	static int mp3Event(int type, int param, String path)
	{
		// The path goes over as bytes ending in a NUL; null stays null for commands that take no
		// path.
		return GluJNICallback.mp3Event(type, param, path == null ? null : (path + "\0").getBytes());
	}

	void recordPlayers()
	{
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void restore()
	{
		new VideoTest().restore();
	}

	@Test
	public void trackPlaysFromItsGpkSliceAndFollowsTheEngine() throws Exception
	{
		VideoTest.startPacked();
		recordPlayers();
		VideoTest.media("fd@120", 60000);
		// Type 1 with param 1 plays the track looped; type 16 answers 1 while it plays, and a
		// second type 1 for the same path while playing makes no new player.
		mp3Event(1, 1, "sound/theme.mp3");
		MediaPlayer music = players.get(0);
		assertEquals(DataSource.toDataSource("fd@120"), shadowOf(music).getDataSource());
		assertTrue(music.isLooping());
		assertEquals(1, mp3Event(16, 0, null));
		mp3Event(1, 1, "sound/theme.mp3");
		assertEquals(1, players.size());

		// Traced here: 2 pauses (16 then answers 0), 3 resumes, 4 seeks to 3000 ms, and 15 with 40
		// sets both sides to 0.4.
		mp3Event(2, 0, null);
		assertEquals(0, mp3Event(16, 0, null));
		mp3Event(3, 0, null);
		assertTrue(music.isPlaying());
		mp3Event(4, 3000, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3000, music.getCurrentPosition());
		mp3Event(15, 40, null);
		assertEquals(0.4f, shadowOf(music).getLeftVolume(), 0.001f);
		assertEquals(0.4f, shadowOf(music).getRightVolume(), 0.001f);

		// paused, stopped, then played anew (not looped): a pause reaches the new track
		mp3Event(2, 0, null);
		mp3Event(5, 0, null);
		assertEquals(0, mp3Event(16, 0, null));
		mp3Event(1, 0, "sound/theme.mp3");
		MediaPlayer again = players.get(1);
		assertFalse(again.isLooping());
		assertTrue(again.isPlaying());
		mp3Event(2, 0, null);
		assertFalse(again.isPlaying());
	}

	/** Channel 0 is both sides, 1 the left and 2 the right. */
	@Test
	public void volumeStepsPerChannel() throws Exception
	{
		VideoTest.startPlain();
		File track = new File(GluUtil.getSaveDirPath() + "theme.mp3");
		track.createNewFile();
		recordPlayers();
		VideoTest.media("fd@0", 60000);
		// The player starts at 0.5 each side; below, 11 on channel 1 takes left to 1.0, 10 on
		// channel 2 takes right to 0.0, 9 on channel 1 takes left to 0.9, then 8 on channel 0
		// raises both by 0.1.
		mp3Event(1, 1, "theme.mp3");
		ShadowMediaPlayer music = shadowOf(players.get(0));
		assertEquals(0.5f, music.getLeftVolume(), 0.001f);

		mp3Event(11, 1, null);
		assertEquals(1.0f, music.getLeftVolume(), 0.001f);
		assertEquals(0.5f, music.getRightVolume(), 0.001f);
		mp3Event(10, 2, null);
		assertEquals(0.0f, music.getRightVolume(), 0.001f);
		mp3Event(9, 1, null);
		assertEquals(0.9f, music.getLeftVolume(), 0.001f);
		mp3Event(8, 0, null);
		assertEquals(1.0f, music.getLeftVolume(), 0.001f);
		assertEquals(0.1f, music.getRightVolume(), 0.001f);
	}
}
