/*
 * When playback ends, sets both the current and the target state of the ModifiedVideoView to 5. It
 * then passes the view's own mediaPlayer to any completion listener registered on the view.
 */
package com.nordanix.android;

import android.media.MediaPlayer;

/* package */class VideoCompletionListener implements MediaPlayer.OnCompletionListener
{
	final ModifiedVideoView view;

	/* package */VideoCompletionListener(final ModifiedVideoView view)
	{
		this.view = view;
	}

	@Override
	public void onCompletion(final MediaPlayer player)
	{
		// 5 is the playback completed state
		view.state = 5;
		view.targetState = 5;
		if (view.completionListener != null)
		{
			view.completionListener.onCompletion(view.mediaPlayer);
		}
	}
}
