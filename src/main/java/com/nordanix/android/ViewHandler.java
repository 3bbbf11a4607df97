/*
 * Handles messages on its Looper's thread. Message 1 makes the ResDownloadViewGroup lay itself out
 * again, and any other code is ignored.
 */
package com.nordanix.android;

import android.os.Handler;
import android.os.Message;

/* package */class ViewHandler extends Handler
{
	final ResDownloadViewGroup view;

	/* package */ViewHandler(final ResDownloadViewGroup view)
	{
		this.view = view;
	}

	@Override
	public void handleMessage(final Message message)
	{
		switch (message.what)
		{
			case 1:
			{
				view.requestLayout();
				break;
			}
		}
	}
}
