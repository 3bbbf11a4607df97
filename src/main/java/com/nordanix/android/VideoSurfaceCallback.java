/*
 * Ties the video view to its surface. Creating the surface stores the holder and opens the video,
 * destroying it clears the holder and releases the player, and a size change can resume playback.
 */
package com.nordanix.android;

import android.view.SurfaceHolder;

/* package */class VideoSurfaceCallback implements SurfaceHolder.Callback
{
	final ModifiedVideoView video;

	/* package */VideoSurfaceCallback(final ModifiedVideoView video)
	{
		this.video = video;
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height)
	{
		video.surfaceWidth = width;
		video.surfaceHeight = height;
		// 3 is the playing state
		final boolean isValidState = (video.targetState == 3);
		// Playback resumes only when a player exists, the target is playing and the surface
		// matches the video size, e.g. a 640x360 video on a 640x360 surface. Any pending seek is
		// applied before start.
		final boolean hasValidSize = (video.videoWidth == width && video.videoHeight == height);
		if (video.mediaPlayer != null && isValidState && hasValidSize)
		{
			if (video.seekWhenReady != 0)
			{
				video.seekTo(video.seekWhenReady);
			}
			video.start();
		}
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder)
	{
		video.surfaceHolder = holder;
		video.openVideo();
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder)
	{
		// after we return from this we can't use the surface any more
		video.surfaceHolder = null;
		// release media player
		video.releaseMediaPlayer(true);
	}
}
