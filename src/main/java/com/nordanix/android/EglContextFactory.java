/*
 * Contract for creating an EGL context from a display and config, and destroying it, through the
 * EGL10 instance passed in.
 */
package com.nordanix.android;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public interface EglContextFactory {
    EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config);
    void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context);
}
