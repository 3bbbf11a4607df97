/*
 * Stand-in for Urban Airship's push manager (com.urbanairship.push.PushManager). enablePush starts
 * PushService (which runs the embedded Helium client), disablePush is the opt-out: it stops the
 * heartbeat, the connection and the service. A delivered push becomes a status-bar notification
 * whose tap opens the app's launcher activity with the push's extras.
 */
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.UAirship;
import com.urbanairship.UALog;
import com.urbanairship.push.helium.EmbeddedPush;

import java.util.Iterator;
import java.util.Map;

public class PushManager
{
	public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
	public static final String EXTRA_PUSH_ID = "com.urbanairship.push.PUSH_ID";

	private static PushManager sharedManager;
	private static int notificationId = 1000;

	private final Context context;
	private final PushPreferences preferences;
	private volatile boolean valid;

	private PushManager(Context context)
	{
		this.context = context;
		preferences = new PushPreferences(context);
	}

	public static synchronized PushManager shared()
	{
		Context context = UAirship.shared().getApplicationContext();
		if (sharedManager == null || sharedManager.context != context) {
			sharedManager = new PushManager(context);
		}
		return sharedManager;
	}

	public PushPreferences getPreferences()
	{
		return preferences;
	}

	public void setValid(boolean valid)
	{
		this.valid = valid;
	}

	public boolean isValid()
	{
		return valid;
	}

	public static void enablePush()
	{
		PushManager manager = shared();
		manager.preferences.setPushEnabled(true);
		manager.context.startService(new Intent(manager.context, PushService.class));
	}

	public static void disablePush()
	{
		shared().preferences.setPushEnabled(false);
		EmbeddedPush.getInstance().stopHeartbeat();
		stopService();
	}

	public static void stopService()
	{
		Context context = shared().context;
		EmbeddedPush.getInstance().teardown();
		context.stopService(new Intent(context, PushService.class));
	}

	public static void deliverPush(String alert, String id, Map extras)
	{
		Context context = shared().context;
		UALog.info("Delivering push " + id + ": " + alert);

		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (open == null) {
			open = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
		}
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		open.putExtra(EXTRA_ALERT, alert);
		open.putExtra(EXTRA_PUSH_ID, id);
		for (Iterator it = extras.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			open.putExtra((String) entry.getKey(), (String) entry.getValue());
		}

		int number;
		synchronized (PushManager.class) {
			number = ++notificationId;
		}
		int icon = context.getApplicationInfo().icon;
		Notification notification = new Notification.Builder(context)
			.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
			.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
			.setContentText(alert)
			.setTicker(alert)
			.setAutoCancel(true)
			.setContentIntent(PendingIntent.getActivity(context, number, open, PendingIntent.FLAG_IMMUTABLE))
			.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(number, notification);
	}
}
