/*
 * Stand-in for Urban Airship's push IntentReceiver (com.urbanairship.push.IntentReceiver, from the
 * Urban Airship push library, whose obfuscated static a() and b() LicenseStore calls). a() is
 * called at start-up after the stored push opt-in is read, b() after the opt-in changes. There is
 * no push service behind this stand-in, so both do nothing. Only the members LicenseStore calls;
 * the push issue may extend it.
 */
package com.urbanairship.push;

public class IntentReceiver
{
	public static void a()
	{
	}

	public static void b()
	{
	}
}
