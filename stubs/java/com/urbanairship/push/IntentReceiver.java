/*
 * Stand-in for Urban Airship's push IntentReceiver (com.urbanairship.push.IntentReceiver, from the
 * Urban Airship push library, whose obfuscated static a() and b() LicenseStore calls; LicenseStore
 * keeps the player's push opt-in). a() is called at start-up after the stored opt-in is read: when
 * the build has push (Glu-Push-Enabled) it takes off UAirship with the app's key (its package name)
 * and enables push if the player opted in. b() is called after the opt-in changes and enables or
 * disables push to match. Push is started against the BoxOffice lookup named by the properties key
 * Glu-Push-URL.
 */
package com.urbanairship.push;

import com.nordanix.android.BuildFlags;
import com.nordanix.android.GluApplication;
import com.nordanix.android.LicenseStore;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.helium.BoxOfficeUrls;

public class IntentReceiver
{
	public static void a()
	{
		if (!BuildFlags.pushEnabled)
			return;
		UAirship.takeOff(GluApplication.instance, new AirshipConfigOptions(GluApplication.instance.getPackageName()));
		if (LicenseStore.licensed)
			enablePush();
	}

	public static void b()
	{
		if (UAirship.shared() == null)
			return;
		if (LicenseStore.licensed)
			enablePush();
		else
			PushManager.disablePush();
	}

	private static void enablePush()
	{
		String url = (String)GluApplication.instance.properties.get("Glu-Push-URL");
		if (url != null)
			BoxOfficeUrls.url = url;
		PushManager.enablePush();
	}
}
