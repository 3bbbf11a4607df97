/*
 * Creates an EGL surface on a native window for a given display and config, and destroys such a
 * surface again.
 */
package com.nordanix.android;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public interface EGLSurfaceFactory
{
	EGLSurface createSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow);
	void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface);
}
