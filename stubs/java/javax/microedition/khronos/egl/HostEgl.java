/*
 * Stand-in for the host's EGL and GL (see EGLContext): a java.lang.reflect.Proxy answering EGL10 and the GL
 * interfaces with plain values. It renders nothing; it only lets the game's GL thread run its loop off a device.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;

final class HostEgl
{
	static final EGLConfig config = new EGLConfig() {};
	static final EGLDisplay display = new EGLDisplay() {};
	static final GL gl = (GL)Proxy.newProxyInstance(HostEgl.class.getClassLoader(),
		new Class[] { GL10.class, GL10Ext.class, GL11.class },
		(proxy, method, args) -> method.getReturnType() == String.class ? "" : zero(method.getReturnType()));
	static EGLContext current;
	static final EGL10 egl = (EGL10)Proxy.newProxyInstance(HostEgl.class.getClassLoader(), new Class[] { EGL10.class },
		(proxy, method, args) -> call(method.getName(), args, method.getReturnType()));

	private static Object call(String name, Object[] args, Class<?> type)
	{
		switch (name)
		{
		case "eglGetDisplay":
			return display;
		case "eglChooseConfig":
			if (args[2] != null && ((EGLConfig[])args[2]).length > 0)
				((EGLConfig[])args[2])[0] = config;
			((int[])args[4])[0] = 1;
			return true;
		case "eglGetConfigAttrib":
			((int[])args[3])[0] = attribute((Integer)args[2]);
			return true;
		case "eglCreateContext":
			return new EGLContext() { public GL getGL() { return gl; } };
		case "eglCreateWindowSurface":
		case "eglCreatePbufferSurface":
		case "eglCreatePixmapSurface":
			return new EGLSurface() {};
		case "eglMakeCurrent":
			current = (EGLContext)args[3];
			return true;
		case "eglGetCurrentContext":
			return current;
		case "eglGetCurrentDisplay":
			return display;
		case "eglGetError":
			return EGL10.EGL_SUCCESS;
		case "eglQueryString":
			return "";
		}
		return zero(type);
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

	private static Object zero(Class<?> type)
	{
		if (type == boolean.class)
			return true;
		if (type == int.class)
			return 0;
		if (type == float.class)
			return 0f;
		if (type == long.class)
			return 0L;
		return null;
	}
}
