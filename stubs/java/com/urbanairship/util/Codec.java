/*
 * Stand-in for Urban Airship's Base64 codec (com.urbanairship.util.Codec), on android.util.Base64.
 */
package com.urbanairship.util;

import android.util.Base64;

public class Codec
{
	public static byte[] encode(byte[] data)
	{
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public static byte[] decode(byte[] data)
	{
		return Base64.decode(data, Base64.NO_WRAP);
	}
}
