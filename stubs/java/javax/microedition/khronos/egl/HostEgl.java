/*
 * Stand-in for the host's EGL (see EGLContext): a java.lang.reflect.Proxy answering EGL10 with plain values. It
 * renders nothing; it only lets the game's GL thread run its loop off a device.
 */
package javax.microedition.khronos.egl;

import com.google.android.gles_jni.EGLContextImpl;
import com.google.android.gles_jni.EGLDisplayImpl;
import com.google.android.gles_jni.EGLSurfaceImpl;
import java.lang.reflect.Proxy;

final class HostEgl
{
	static final EGLConfig config = new EGLConfig() {};
	static final EGLDisplay display = new EGLDisplayImpl(1);
	static long handles = 1;
	static EGLContext current = EGL10.EGL_NO_CONTEXT;
	static final EGL10 egl = (EGL10)Proxy.newProxyInstance(HostEgl.class.getClassLoader(), new Class[] { EGL10.class },
		(proxy, method, args) -> call(method.getName(), args, method.getReturnType()));

	private static synchronized Object call(String name, Object[] args, Class<?> type)
	{
		switch (name)
		{
		case "eglGetDisplay":
		case "eglGetCurrentDisplay":
			return display;
		// The requested attributes are ignored and one config is always reported, whereas EGL
		// returns only configs that match them.
		case "eglChooseConfig":
			if (args[2] != null && ((EGLConfig[])args[2]).length > 0)
				((EGLConfig[])args[2])[0] = config;
			((int[])args[4])[0] = 1;
			return true;
		case "eglGetConfigAttrib":
			((int[])args[3])[0] = attribute((Integer)args[2]);
			return true;
		case "eglCreateContext":
			return new EGLContextImpl(++handles);
		case "eglCreateWindowSurface":
		case "eglCreatePbufferSurface":
		case "eglCreatePixmapSurface":
			return new EGLSurfaceImpl(++handles);
		case "eglMakeCurrent":
			current = (EGLContext)args[3];
			return true;
		case "eglGetCurrentContext":
			return current;
		case "eglGetCurrentSurface":
			return EGL10.EGL_NO_SURFACE;
		// This always gives EGL_SUCCESS, unlike EGL, which returns the error left by the last
		// call.
		case "eglGetError":
			return EGL10.EGL_SUCCESS;
		case "eglQueryString":
			return "";
		}
		return type == boolean.class ? Boolean.TRUE : type == int.class ? (Object)0 : null;
	}

	private static int attribute(int name)
	{
		switch (name)
		{
		case EGL10.EGL_RED_SIZE:
		case EGL10.EGL_BLUE_SIZE:
			return 5;
		case EGL10.EGL_GREEN_SIZE:
			return 6;
		case EGL10.EGL_DEPTH_SIZE:
			return 16;
		}
		return 0;
	}
}
