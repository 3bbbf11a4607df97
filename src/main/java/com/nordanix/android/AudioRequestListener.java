/*
 * Turns each periodic playback notification into a native request for more audio data, unless the
 * game is absent or shutting down; markers are ignored.
 */
package com.nordanix.android;

import android.media.AudioTrack;

class AudioRequestListener implements AudioTrack.OnPlaybackPositionUpdateListener
{
	final SoundManager owner;
	
	AudioRequestListener(SoundManager soundManager)
	{
		this.owner = soundManager;
	}
	
	@Override
	public void onMarkerReached(AudioTrack track)
	{
	}
	
	@Override
	public void onPeriodicNotification(AudioTrack track)
	{
		if(GameLet.instance == null || GameLet.instance.isShuttingDown())
			return;
		GluJNI.requestAudioData();
	}
}
