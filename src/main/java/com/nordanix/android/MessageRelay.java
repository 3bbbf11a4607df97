package com.nordanix.android;

import android.os.Handler;
import android.os.Message;

/**
 * Hands an ad state posted with AdStateBase.postMessage to its provider's setState on the thread
 * that made the provider (the UI thread).
 */
/* package */class MessageRelay extends Handler
{
	final AdStateBase owner;

	/* package */MessageRelay(final AdStateBase owner)
	{
		this.owner = owner;
	}

	@Override
	public void handleMessage(final Message message)
	{
		owner.setState(message.what);
	}
}
