/*
 * Stand-in for Urban Airship's logger (com.urbanairship.UALog): writes to android.util.Log.
 */
package com.urbanairship;

import android.util.Log;

public class UALog
{
	private static final String TAG = "UALib";

	public static void verbose(String message) { Log.v(TAG, message); }

	public static void debug(String message) { Log.d(TAG, message); }

	public static void info(String message) { Log.i(TAG, message); }

	public static void warn(String message) { Log.w(TAG, message); }

	public static void error(String message) { Log.e(TAG, message); }
}
