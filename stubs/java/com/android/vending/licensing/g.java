/*
 * Stand-in for the licence checker's obfuscator (AESObfuscator, obfuscated as
 * com.android.vending.licensing.g). Only the constructor the game calls; it keeps its arguments.
 */
package com.android.vending.licensing;

public class g
{
	private final byte[] salt;
	private final String packageName;
	private final String deviceId;

	public g(byte[] salt, String packageName, String deviceId)
	{
		this.salt = salt;
		this.packageName = packageName;
		this.deviceId = deviceId;
	}
}
