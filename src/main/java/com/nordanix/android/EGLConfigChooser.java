/*
 * Interface for picking the EGLConfig to use on a given EGL display.
 */
package com.nordanix.android;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public interface EGLConfigChooser
{
	EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
