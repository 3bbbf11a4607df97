/*
 * Creates and destroys EGL contexts for the view. When the view's clientVersion is nonzero, the
 * context is requested with that client version; otherwise no attribute list is passed.
 */
package com.nordanix.android;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class ContextFactory
	implements EglContextFactory
{

	final ModifiedGLSurfaceView view;
	private int versionAttribute;
	
	
	@Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
    {
        // The attribute list is the key, its value, then the EGL_NONE terminator.
        int attrs[] = {versionAttribute, this.view.clientVersion, 
                EGL10.EGL_NONE };
 
        return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
        		this.view.clientVersion != 0 ? attrs : null);
    }
	
	@Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
    {
    	egl.eglDestroyContext(display, context);
    }
 
    ContextFactory(ModifiedGLSurfaceView cs) 
    {
    	this.view=cs;

		versionAttribute = EGL14.EGL_CONTEXT_CLIENT_VERSION;
    }
}
