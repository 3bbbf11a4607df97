/*
 * Implementations decide whether the returned GL differs from the one passed in.
 */
package com.nordanix.android;

import javax.microedition.khronos.opengles.GL;

public interface GLWrapper
{

	/**
	 * Wraps a GL interface, returning the GL to use in its place.
	 */
	GL wrap(GL gl);
}
