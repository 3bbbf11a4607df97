/*
 * Copies the MediaPlayer's buffering progress, a percentage, into the bufferPercent field of the
 * ModifiedVideoView it was built with.
 */
package com.nordanix.android;

import android.media.MediaPlayer;

/* package */class VideoBufferingListener implements MediaPlayer.OnBufferingUpdateListener
{
	final ModifiedVideoView view;

	/* package */VideoBufferingListener(final ModifiedVideoView view)
	{
		this.view = view;
	}

	@Override
	public void onBufferingUpdate(final MediaPlayer mp, final int percent)
	{
		view.bufferPercent = percent;
	}
}
