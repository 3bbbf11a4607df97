/*
 * Tests PCM playback and vibration through the engine's GluJNICallback entry points on a started
 * host, observing them through Robolectric's AudioTrack and Vibrator shadows. An audio data
 * listener captures each buffer written to the track, and periodicNotification sends the track's
 * native position event so that the game asks the engine for more data. With another app's music
 * playing, the game writes silence until the engine's sound event 4, and events 1 and 3 pause and
 * then stop the track.
 */
package com.nordanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Vibrator;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowVibrator;

/** PCM sound and vibration, driven by the engine's calls (initAudioPlayback, soundEvent, vibrationEvent). */
@RunWith(RobolectricTestRunner.class)
public class SoundTest
{
	/** The audio device reports that the track has played another period, as a device's audio service does. */
	static void periodicNotification(AudioTrack track) throws Exception
	{
		// postEventFromNative is private and static, so it is reached through reflection and
		// setAccessible.
		Method post = AudioTrack.class.getDeclaredMethod("postEventFromNative", Object.class, int.class, int.class,
			int.class, Object.class);
		post.setAccessible(true);
		// The track is passed inside a WeakReference, matching the Object parameter the method
		// gets from the native side.
		post.invoke(null, new WeakReference<>(track), 4 /* NATIVE_EVENT_NEW_POS */, 0, 0, null);
	}

	@Test
	public void pcmTrackAsksForDataAndPlaysItUnlessOtherMusicPlays() throws Exception
	{
		// another app's music is playing when the game starts
		shadowOf((AudioManager)RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
			.setIsMusicActive(true);
		GameHost host = GameHost.started();
		List<byte[]> written = new ArrayList<>();
		AudioTrack[] track = new AudioTrack[1];
		ShadowAudioTrack.addAudioDataListener((t, data, format) -> { track[0] = t; written.add(data); });

		// 16-bit samples, 2 channels and 44100 Hz, which the track's format checks below confirm.
		GluJNICallback.initAudioPlayback(16, 2, 44100);
		GluJNICallback.soundEvent(2, 0, null);
		assertNotNull(track[0]);
		assertEquals(44100, track[0].getSampleRate());
		assertEquals(2, track[0].getChannelCount());
		assertEquals(AudioFormat.ENCODING_PCM_16BIT, track[0].getAudioFormat());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track[0].getPlayState());

		EngineProbe.drain();
		periodicNotification(track[0]);
		host.idle();
		assertTrue(EngineProbe.drain().contains("requestAudioData"));
		// The engine gets a 64-byte buffer to fill; here every byte is set to 7.
		byte[] buffer = GluJNICallback.getAudioDataArray(64);
		Arrays.fill(buffer, (byte)7);
		// While the other music plays, event 7 answers 1.
		assertEquals(1, GluJNICallback.soundEvent(7, 0, null));
		written.clear();
		GluJNICallback.soundEvent(6, 64, buffer);
		// The first write is 64 zero bytes, because the other music keeps the game silent; after
		// event 4 the real buffer is written.
		assertArrayEquals(new byte[64], written.get(0));
		GluJNICallback.soundEvent(4, 0, null);
		GluJNICallback.soundEvent(6, 64, buffer);
		assertArrayEquals(buffer, written.get(1));

		// A parameter of 8 gives a volume of 0.8.
		GluJNICallback.soundEvent(5, 8, null);
		assertEquals(0.8f, ModifiedVideoView.volume, 0.001f);
		GluJNICallback.soundEvent(1, 0, null);
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, track[0].getPlayState());
		GluJNICallback.soundEvent(3, 0, null);
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, track[0].getPlayState());
		// Stopping the track also leaves audio disabled.
		assertTrue(SoundManager.isAudioDisabled());
	}

	@Test
	public void vibratesForTheGivenTime() throws Exception
	{
		GameHost host = GameHost.started();
		ShadowVibrator vibrator = shadowOf((Vibrator)host.game.getSystemService(Context.VIBRATOR_SERVICE));
		// Event 1 vibrates for the given 250 ms, and event 0 cancels the vibration.
		GluJNICallback.vibrationEvent(1, 250);
		assertTrue(vibrator.isVibrating());
		assertEquals(250, vibrator.getMilliseconds());
		GluJNICallback.vibrationEvent(0, 0);
		assertTrue(vibrator.isCancelled());
	}
}
