/*
 * Marks the ModifiedVideoView prepared (state 2) when its MediaPlayer is ready. It records the
 * video size, applies any pending seek, and starts playback if the target state is playing.
 */
package com.nordanix.android;

import android.media.MediaPlayer;

/* package */class VideoPreparedListener implements MediaPlayer.OnPreparedListener
{
	final ModifiedVideoView view;

	/* package */VideoPreparedListener(final ModifiedVideoView view)
	{
		this.view = view;
	}

	@Override
	public void onPrepared(final MediaPlayer player)
	{
		// 2 is the prepared state
		view.state = 2;

		view.canPause = view.canSeek = view.canSeek = true;

		if (view.preparedCallback != null)
		{
			// The callback runs before the size is read, so it still sees the previous videoWidth
			// and videoHeight.
			view.preparedCallback.onPrepared(view.mediaPlayer);
		}

		view.videoWidth = player.getVideoWidth();
		view.videoHeight = player.getVideoHeight();

		final int seekToPosition = view.seekWhenReady;
		if (seekToPosition != 0)
		{
			view.seekTo(seekToPosition);
		}

		if (view.videoWidth != 0 && view.videoHeight != 0)
		{
			view.getHolder().setFixedSize(view.videoWidth, view.videoHeight);

			// Playback starts here only when the surface already matches the video size. Otherwise
			// VideoSurfaceCallback.surfaceChanged starts it once a matching size arrives.
			if (view.surfaceWidth == view.videoWidth && view.surfaceHeight == view.videoHeight)
			{
				// 3 is the playing state
				if (view.targetState == 3)
				{
					view.start();
				}
				else if (!view.isPlaying() && (seekToPosition != 0 || view.getDuration() > 0))
				{
					// Paused into the video: nothing more to do here.
				}
			}
		}
		else
		{
			// With no known size there is nothing to wait for, so a playing target starts at once.
			if (view.targetState == 3)
			{
				view.start();
			}
		}
	}
}
