/*
 * An AudioTrack whose frame size in bytes is worked out at construction and then used by play to
 * size the silence it writes.
 */
package com.nordanix.android;

import android.media.AudioFormat;
import android.media.AudioTrack;

class SilentAudioTrack extends AudioTrack
{
	public int frameSize = 0;
	
	public SilentAudioTrack(int streamType, int sampleRateInHz, int channelConfig, int encoding, int bufferSize, int mode)
	{
		super(streamType, sampleRateInHz, channelConfig, encoding, bufferSize, mode);
		
		// 16-bit PCM uses 2 bytes per channel, so stereo gives 4; other encodings count 1 per
		// channel.
		if(encoding == AudioFormat.ENCODING_PCM_16BIT)
			frameSize = 2 * getChannelCount();
		else
			frameSize = getChannelCount();
	}
	
	// Primes the track with one buffer of silence when playback starts
	@Override
	public void play()
	{
		super.play();
		int dataSize = getNativeFrameCount() * frameSize;
		byte bytes[] = new byte[dataSize];
		write(bytes, 0, bytes.length);
	}
}
