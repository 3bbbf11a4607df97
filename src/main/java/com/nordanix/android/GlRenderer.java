/*
 * Callback interface for a GL surface: implementers receive surface creation, size changes,
 * per-frame drawing and release, each with the GL10 handle where needed.
 */
package com.nordanix.android;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public interface GlRenderer
{
    public abstract void createSurface(GL10 gl, EGLConfig eglconfig);

    public abstract void resize(GL10 gl, int width, int height);

    public abstract void drawFrame(GL10 gl);

    public abstract void release();
}
