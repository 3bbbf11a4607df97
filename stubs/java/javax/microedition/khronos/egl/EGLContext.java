/*
 * Stand-in for the host's EGL entry point (javax.microedition.khronos.egl.EGLContext), which Robolectric cannot load
 * (its EGLImpl is native). On a device the system's class wins over this one. getEGL() answers HostEgl, a plain
 * EGL that hands out one RGB565/depth-16 config, a window surface per call and contexts whose GL renders nothing.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext
{
	public static EGL getEGL()
	{
		return HostEgl.egl;
	}

	public abstract GL getGL();
}
