/*
 * Creates and destroys EGL window surfaces for a native window with no extra attributes. EglHelper
 * calls it through the view's surfaceFactory whenever a surface is rebuilt or torn down.
 */
package com.nordanix.android;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class WindowSurfaceFactory implements EGLSurfaceFactory
{

	@Override
	public EGLSurface createSurface(EGL10 egl, EGLDisplay display,
			EGLConfig config, Object nativeWindow)
	{
		return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
	}

	@Override
	public void destroySurface(EGL10 egl, EGLDisplay display,
			EGLSurface surface)
	{
		egl.eglDestroySurface(display, surface);
	}

	WindowSurfaceFactory()
	{
	}
}
