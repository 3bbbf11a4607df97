/*
 * Stand-in for Urban Airship's push preferences (com.urbanairship.push.PushPreferences), kept in
 * the app's SharedPreferences: the push opt-in (on unless turned off), the BoxOffice retry_after
 * time, and this device's id and secret (made once, as random UUIDs).
 */
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushPreferences
{
	private final SharedPreferences prefs;

	PushPreferences(Context context)
	{
		prefs = context.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE);
	}

	public boolean isPushEnabled()
	{
		return prefs.getBoolean("push_enabled", true);
	}

	public boolean setPushEnabled(boolean enabled)
	{
		return prefs.edit().putBoolean("push_enabled", enabled).commit();
	}

	public long getRetryAfter()
	{
		return prefs.getLong("retry_after", 0);
	}

	public boolean setRetryAfter(long retryAfter)
	{
		return prefs.edit().putLong("retry_after", retryAfter).commit();
	}

	public String getDeviceId()
	{
		return getOrMake("device_id");
	}

	public String getDeviceSecret()
	{
		return getOrMake("device_secret");
	}

	private synchronized String getOrMake(String key)
	{
		String value = prefs.getString(key, null);
		if (value == null) {
			value = UUID.randomUUID().toString();
			prefs.edit().putString(key, value).commit();
		}
		return value;
	}
}
