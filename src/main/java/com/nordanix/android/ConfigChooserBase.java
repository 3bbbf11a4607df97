/*
 * Base of the EGL config choosers: asks EGL for every config that matches the attribute list given
 * to the constructor, then lets the subclass pick one of them.
 */
package com.nordanix.android;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

abstract class ConfigChooserBase implements EGLConfigChooser
{
	protected int[] configSpec;

	public ConfigChooserBase(ModifiedGLSurfaceView view, int[] spec)
	{
		configSpec = spec;
	}

	/**
	 * Counts the matching configs, fetches them all and hands them to the subclass. Throws
	 * IllegalArgumentException when EGL fails, nothing matches or the subclass picks none.
	 */
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
	{
		int[] count = new int[1];
		if (!egl.eglChooseConfig(display, configSpec, null, 0, count))
			throw new IllegalArgumentException("eglChooseConfig failed");
		int numConfigs = count[0];
		if (numConfigs <= 0)
			throw new IllegalArgumentException("No configs match configSpec");

		EGLConfig[] configs = new EGLConfig[numConfigs];
		if (!egl.eglChooseConfig(display, configSpec, configs, numConfigs, count))
			throw new IllegalArgumentException("eglChooseConfig#2 failed");
		EGLConfig config = chooseConfig(egl, display, configs);
		if (config == null)
			throw new IllegalArgumentException("No config chosen");
		return config;
	}

	abstract EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs);
}
