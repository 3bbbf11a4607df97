package com.nordanix.android;

/** Test-only window into the engine stand-in (stubs/native/glujni.c): what it received, and its init answers. */
public final class EngineProbe
{
	static
	{
		System.loadLibrary("glujni");
	}

	/** The calls recorded since the last drain, one line each ("systemEvent 9 0 ..."), then cleared. */
	public static native String drain();

	/** How many frames GluJNI.tickAndDraw has been asked to draw. */
	public static native long ticks();

	/** What initJNILink and initNativeLibrary answer from now on (0 = success). */
	public static native void setInitResults(int link, int library);

	/** What iapCallbackEvent answers from now on (0: the engine takes nothing; non-zero: it accepts). */
	public static native void setIapResult(int result);
}
