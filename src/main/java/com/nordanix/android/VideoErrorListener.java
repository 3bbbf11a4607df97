package com.nordanix.android;

import android.media.MediaPlayer;
import android.util.Log;

/* package */class VideoErrorListener implements MediaPlayer.OnErrorListener
{
	final ModifiedVideoView view;

	/* package */VideoErrorListener(final ModifiedVideoView view)
	{
		this.view = view;
	}

	@Override
	public boolean onError(final MediaPlayer mp, final int framework_err, final int impl_err)
	{
		Log.d(view.tag, "Error: " + framework_err + "," + impl_err);
		// -1 is the error state
		view.state = -1;
		view.targetState = -1;

		/*
		 * If an error handler has been supplied, use it and finish.
		 */
		if (view.errorListener != null)
		{
			if (view.errorListener.onError(view.mediaPlayer, framework_err, impl_err))
			{
				return true;
			}
		}

		// Otherwise just log a warning.
		DebugLog.logWarning("vid failed to play");
		return true;
	}
}
