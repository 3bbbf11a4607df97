// Stand-in for the Tapjoy connect SDK's main object (obfuscated name com.tapjoy.ab, the connect
// singleton). It shows no ad and reaches no server: points are answered with a local balance that
// starts at zero, the featured app is the one it is given (featuredApp), and while reachable is
// false every request is answered through its failure callback, as when offline.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class ab
{
	private static ab instance = null;

	/** false: every request fails as if the server were unreachable. */
	public static boolean reachable = true;
	/** The featured app handed to d.a(bv); null: none to offer. */
	public static bv featuredApp = null;
	/** The point balance and its currency name that bs.a receives. */
	public static int balance = 0;
	public static String currencyName = "Points";

	public static ab a(Context context)
	{
		if (instance == null)
			instance = new ab();
		return instance;
	}

	// Connect option given at start-up; nothing to set here.
	public void a(int option)
	{
	}

	// Asks for the user's point balance.
	public void a(bs listener)
	{
		if (reachable)
			listener.a(currencyName, balance);
		else
			listener.b("Service unreachable");
	}

	// Asks for a featured app.
	public void a(Context context, d listener)
	{
		if (!reachable)
			listener.a("Service unreachable");
		else if (featuredApp == null)
			listener.a("No featured app");
		else
			listener.a(featuredApp);
	}

	// Asks for a display ad; there is never one.
	public void a(Context context, bq listener)
	{
		listener.c(reachable ? "No display ad" : "Service unreachable");
	}

	// Opens the offer wall; there is none, so the request is only noted in the log.
	public void b(Context context)
	{
		Log.i("Tapjoy", "No offer wall to show");
	}

	// Ends the connect session.
	public void finalize()
	{
		instance = null;
	}
}
