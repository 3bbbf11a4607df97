/*
 * Stand-in for Urban Airship's push service (com.urbanairship.push.PushService). Each start,
 * the 15-minute heartbeat (action com.urbanairship.push.HEARTBEAT) included, restarts the
 * embedded Helium client: EmbeddedPush.init re-arms the heartbeat and listens for connectivity,
 * whose (sticky) broadcast opens the connection. With push turned off it stops itself.
 */
package com.urbanairship.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.urbanairship.UAirship;
import com.urbanairship.push.helium.EmbeddedPush;

public class PushService extends Service
{
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (!PushManager.shared().getPreferences().isPushEnabled()) {
			stopSelf();
			return START_NOT_STICKY;
		}
		Context context = UAirship.shared().getApplicationContext();
		EmbeddedPush.getInstance().teardown();
		EmbeddedPush.init(context, UAirship.shared().getConfig().getPushKey());
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
