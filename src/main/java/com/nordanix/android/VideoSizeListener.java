/*
 * Reads the new video size back from the MediaPlayer and fixes the view's surface to it. A zero
 * width or height leaves the surface size unchanged.
 */
package com.nordanix.android;

import android.media.MediaPlayer;

/* package */class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener
{
	final ModifiedVideoView view;

	/* package */VideoSizeListener(final ModifiedVideoView view)
	{
		this.view = view;
	}

	@Override
	public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height)
	{
		view.videoWidth = mp.getVideoWidth();
		view.videoHeight = mp.getVideoHeight();
		if (view.videoWidth != 0 && view.videoHeight != 0)
		{
			view.getHolder().setFixedSize(view.videoWidth, view.videoHeight);
		}
	}
}
