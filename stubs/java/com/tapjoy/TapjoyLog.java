/* Stand-in for the Tapjoy SDK's log helper: writes to android.util.Log. */
package com.tapjoy;

import android.util.Log;

public class TapjoyLog {
	public static void debug(String tag, String msg) { Log.d(tag, msg); }
	public static void info(String tag, String msg) { Log.i(tag, msg); }
	public static void error(String tag, String msg) { Log.e(tag, msg); }
	public static void i(String tag, String msg) { Log.i(tag, msg); }
	public static void e(String tag, String msg) { Log.e(tag, msg); }
}
