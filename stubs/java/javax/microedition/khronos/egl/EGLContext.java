/*
 * Stand-in for the host's EGL entry point (javax.microedition.khronos.egl.EGLContext), whose EGLImpl is native and
 * cannot load under Robolectric. On a device the system's class wins over this one. getEGL() answers HostEgl, a
 * plain EGL that hands out one RGB565/depth-16 config, window surfaces and contexts whose GL renders nothing.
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
