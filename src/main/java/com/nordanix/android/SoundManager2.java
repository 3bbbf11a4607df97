package com.nordanix.android;

/**
 * The second sound manager, created with the activity (GameLet.onCreate) and dropped by
 * GameLet.clearCache. Nothing else in the game uses it: it only keeps the instance.
 */
public class SoundManager2
{
	public static SoundManager2 instance = null;

	public SoundManager2()
	{
		instance = this;
	}
}
