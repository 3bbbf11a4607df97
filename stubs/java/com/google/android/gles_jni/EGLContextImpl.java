/*
 * Stand-in for the host's EGL context (com.google.android.gles_jni.EGLContextImpl), whose GL is native and cannot
 * load under Robolectric; EGL10.EGL_NO_CONTEXT is one of these. Its GL is a plain proxy that renders nothing and
 * answers "" for strings. On a device the system's class wins over this one.
 */
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;

public class EGLContextImpl extends EGLContext
{
	static final GL gl = (GL)Proxy.newProxyInstance(EGLContextImpl.class.getClassLoader(),
		new Class[] { GL10.class, GL10Ext.class, GL11.class }, (proxy, method, args) -> {
			Class<?> type = method.getReturnType();
			return type == String.class ? "" : type == boolean.class ? false : type == int.class ? 0 : null;
		});
	long mEGLContext;

	public EGLContextImpl(long context)
	{
		mEGLContext = context;
	}

	public GL getGL()
	{
		return gl;
	}

	public boolean equals(Object other)
	{
		return other instanceof EGLContextImpl && ((EGLContextImpl)other).mEGLContext == mEGLContext;
	}

	public int hashCode()
	{
		return (int)mEGLContext;
	}
}
