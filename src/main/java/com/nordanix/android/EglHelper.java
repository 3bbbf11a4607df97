/*
 * Owns one EGL display, config, context and window surface for the view's rendering. start must
 * run first: it gets EGL, initializes the default display, picks a config through the view's
 * renderer and creates the context. createSurface then binds a window surface and returns the GL,
 * possibly wrapped for debugging, and swapBuffers presents frames. destroySurface releases only
 * the surface, while finish releases the context and then the display.
 */
package com.nordanix.android;

import android.opengl.GLDebugHelper;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

class EglHelper
{
	final ModifiedGLSurfaceView view;
	EGL10 egl;
	EGLDisplay display;
	EGLSurface surface;
	EGLConfig config;
	EGLContext context;

	public EglHelper(ModifiedGLSurfaceView view)
	{
		this.view = view;
	}

	/**
	 * Always throws, putting the eglGetError code into the message.
	 */
	private void throwEglError(String function)
	{
		throw new RuntimeException(function + " failed: " + egl.eglGetError());
	}

	public GL createSurface(SurfaceHolder surfaceholder)
	{
		// Any existing surface is unbound and destroyed first, so the holder gets a new one.
		if (surface != null && surface != EGL10.EGL_NO_SURFACE)
		{
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			view.surfaceFactory.destroySurface(egl, display, surface);
		}

		surface = view.surfaceFactory.createSurface(egl, display, config,
				surfaceholder);
		if (surface == null || surface == EGL10.EGL_NO_SURFACE)
		{
			int error = egl.eglGetError();
			// A bad native window returns null instead of throwing; any other error throws.
			if (error == EGL10.EGL_BAD_NATIVE_WINDOW)
			{
				DebugLog
						.logPair("EglHelper",
								"createWindowSurface returned EGL_BAD_NATIVE_WINDOW.");
				return null;
			} else
			{
				throwEglError("createWindowSurface");
			}
		}

		if (!egl.eglMakeCurrent(display, surface, surface, context))
			throwEglError("eglMakeCurrent");

		GL originalGl = context.getGL();
		GL gl = originalGl;

		if (view.glWrapper != null)
			gl = view.glWrapper.wrap(gl);

		// Bit 0 of debugFlags sets GLDebugHelper flag 1 and bit 1 adds a LineBufferWriter. With neither
		// bit set, the plain or glWrapper-wrapped GL is returned.
		if ((view.debugFlags & 3) == 0)
		{
			return gl;
		} else
		{
			int flags = 0;
			if ((view.debugFlags & 1) != 0)
				flags |= 1;
			LineBufferWriter log = null;
			if ((view.debugFlags & 2) != 0)
				log = new LineBufferWriter();

			return GLDebugHelper.wrap(gl, flags, log);
		}
	}

	public void start()
	{
		egl = (EGL10) EGLContext.getEGL();

		display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

		if (display == EGL10.EGL_NO_DISPLAY)
			throw new RuntimeException("eglGetDisplay failed");

		int version[] = new int[2];
		if (!egl.eglInitialize(display, version))
			throw new RuntimeException("eglInitialize failed");

		config = view.configChooser.chooseConfig(egl, display);

		context = view.contextFactory.createContext(egl, display, config);
		if (context == null || context == EGL10.EGL_NO_CONTEXT)
			throwEglError("createContext");

		// There is no surface yet; createSurface must run before swapBuffers.
		surface = null;
	}

	public boolean swapBuffers()
	{
		// Returns false only on a lost context. A bad native window is logged and still reports
		// true, and any other error throws.
		if (!egl.eglSwapBuffers(display, surface))
		{
			switch (egl.eglGetError())
			{
			case EGL11.EGL_CONTEXT_LOST:
				return false;
			case EGL10.EGL_BAD_NATIVE_WINDOW:
				DebugLog
						.logPair("EglHelper",
								"eglSwapBuffers returned EGL_BAD_NATIVE_WINDOW. tid="
										+ Thread.currentThread().getId());
				break;
			default:
				throwEglError("eglSwapBuffers");
				break;
			}
		}
		return true;
	}

	public void destroySurface()
	{
		DebugLog.logPair("EglHelper", "destroySurface()  tid="
				+ Thread.currentThread().getId());

		if (surface != null && surface != EGL10.EGL_NO_SURFACE)
		{
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			view.surfaceFactory.destroySurface(egl, display, surface);
			// Nulling the surface lets a repeated call skip the teardown.
			surface = null;
		}
	}

	public void finish()
	{
		DebugLog.logPair("EglHelper", "finish() tid="
				+ Thread.currentThread().getId());

		if (context != null)
		{
			view.contextFactory.destroyContext(egl, display, context);

			context = null;
		}

		// The context is destroyed before eglTerminate, while the display is still initialized.
		if (display != null)
		{
			egl.eglTerminate(display);
			display = null;
		}

	}

	/**
	 * True when a context is current and the pending EGL error is not a lost context. eglGetError
	 * also clears that error.
	 */
	public boolean isCurrent()
	{
		return egl.eglGetCurrentContext() != EGL10.EGL_NO_CONTEXT
				&& egl.eglGetError() != EGL11.EGL_CONTEXT_LOST;
	}
}
