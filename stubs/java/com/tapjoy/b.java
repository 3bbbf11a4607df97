// Stand-in for the Tapjoy connect SDK's display-ad data (obfuscated name com.tapjoy.b): the last
// display ad's text and image. With no display ad both stay null.
package com.tapjoy;

import android.graphics.Bitmap;

public class b
{
	public static String a = null;
	public static Bitmap b = null;
}
