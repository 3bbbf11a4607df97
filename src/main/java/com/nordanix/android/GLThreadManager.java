/*
 * The monitor shared by every GLRenderThread (ModifiedGLSurfaceView.renderLock). Its intrinsic lock
 * guards the threads' shared flags; on top of that it records which thread currently owns EGL, so
 * only one thread at a time holds a context and surface.
 */
package com.nordanix.android;

import javax.microedition.khronos.opengles.GL10;

class GLThreadManager
{
	private GLRenderThread eglOwner;

	/**
	 * Takes EGL ownership for the thread when nobody holds it or it already does. Returns false
	 * while another thread owns it; that thread's release wakes the waiters.
	 */
	public synchronized boolean tryAcquire(GLRenderThread thread)
	{
		if (eglOwner == thread || eglOwner == null)
		{
			eglOwner = thread;
			notifyAll();
			return true;
		}
		return false;
	}

	/**
	 * Gives up EGL ownership if the thread holds it and wakes the threads waiting for it.
	 */
	public synchronized void releaseOwner(GLRenderThread thread)
	{
		if (eglOwner == thread)
			eglOwner = null;
		notifyAll();
	}

	/**
	 * Called with each new GL of a created surface, for GL-driver specific limits; none are needed.
	 */
	public synchronized void checkGLDriver(GL10 gl)
	{
	}

	/**
	 * Marks the thread as finished, drops its EGL ownership and wakes every caller waiting for it
	 * (requestExitAndWait, surfaceDestroyed, onWindowResize).
	 */
	public synchronized void onThreadExit(GLRenderThread thread)
	{
		DebugLog.logPair("GLThread", "exiting tid=" + thread.getId());
		thread.finished = true;
		if (eglOwner == thread)
			eglOwner = null;
		notifyAll();
	}
}
