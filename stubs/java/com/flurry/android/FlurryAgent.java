// Stand-in for the Flurry analytics SDK's agent (com.flurry.android.FlurryAgent). Sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent
{
	// Turns the SDK's own logging on or off (obfuscated name a).
	public static void a(boolean logEnabled)
	{
	}

	public static void onStartSession(Context context, String apiKey)
	{
	}

	public static void onEndSession(Context context)
	{
	}

	public static void logEvent(String eventName, Map parameters)
	{
	}
}
