/*
 * Stand-in for Urban Airship's configuration (com.urbanairship.AirshipConfigOptions): the push key
 * sent with the Helium registration.
 */
package com.urbanairship;

public class AirshipConfigOptions
{
	public String pushKey;

	public AirshipConfigOptions(String pushKey)
	{
		this.pushKey = pushKey;
	}

	public String getPushKey()
	{
		return pushKey;
	}
}
