/*
 * Stand-in for Urban Airship's core object (com.urbanairship.UAirship): it only keeps the
 * application context and the configuration that takeOff was given.
 */
package com.urbanairship;

import android.content.Context;

public class UAirship
{
	private static UAirship sharedAirship;

	private final Context applicationContext;
	private final AirshipConfigOptions config;

	private UAirship(Context context, AirshipConfigOptions config)
	{
		this.applicationContext = context.getApplicationContext();
		this.config = config;
	}

	public static synchronized void takeOff(Context context, AirshipConfigOptions config)
	{
		sharedAirship = new UAirship(context, config);
	}

	public static synchronized UAirship shared()
	{
		return sharedAirship;
	}

	public static String getPackageName()
	{
		return shared().applicationContext.getPackageName();
	}

	public Context getApplicationContext()
	{
		return applicationContext;
	}

	public AirshipConfigOptions getConfig()
	{
		return config;
	}
}
