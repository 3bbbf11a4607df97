/*
 * Runs an OpenGL render loop on its own thread, driven by flags that UI-thread calls set under the
 * shared ModifiedGLSurfaceView.renderLock monitor. Each pass waits on that lock until one of these
 * holds: an event is queued, an exit or kill is requested, or the state is drawable (not paused, a
 * surface present, a non-zero size, and either a frame request or continuous mode). Queued events
 * run first and outside the lock. Otherwise the thread takes EGL ownership through renderLock,
 * creates the GL surface when needed, applies resizes, draws and swaps. surfaceDestroyed(),
 * onWindowResize() and requestExitAndWait() block on the same monitor until the thread
 * acknowledges, so they must not be called from this thread.
 */
package com.nordanix.android;

import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

class GLRenderThread extends Thread
{
	final ModifiedGLSurfaceView view;
	/**
	 * When set, the wait loop stops and the thread returns on its next pass, still running the
	 * finally cleanup.
	 */
	public boolean killed = false;

	/**
	 * FIFO of Runnables from queueEvent(); one is taken per pass, ahead of any frame.
	 */
	private ArrayList eventQueue = new ArrayList();
	private EglHelper eglHelper;

	/**
	 * hasSurface mirrors the SurfaceView surface as reported by the UI thread. eglHasSurface means
	 * this thread holds EGL ownership from renderLock. eglSurfaceReady means a frame may be drawn.
	 * surfaceReleased acknowledges a lost surface to surfaceDestroyed().
	 */
	private boolean hasSurface;
	private boolean eglHasSurface;
	private boolean eglSurfaceReady;
	private boolean surfaceReleased;
	private boolean exitRequested;
	private boolean sizeChangeDone;

	// shared state, guarded by ModifiedGLSurfaceView.renderLock
	private boolean focused = true;
	private boolean needsSwap = false;
	private int width = 0;
	private int height = 0;
	private boolean frameRequested = true;
	private boolean paused;

	private GlRenderer renderer;
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

	private GL10 gl;
	
    boolean finished;
    
	public GLRenderThread(ModifiedGLSurfaceView view, GlRenderer renderer)
	{
		super();
		this.view = view;
		this.renderer = renderer;
	}
	
	/**
	 * With relinquish false, only the ready flag is cleared, so eglHasSurface stays true and the
	 * next drawable pass checks whether the context is still current before reusing it. With true,
	 * the EGL surface is destroyed and ownership is returned to renderLock.
	 */
	private void releaseEglSurface(boolean relinquish)
	{
		if (eglSurfaceReady)
		{
			eglSurfaceReady = false;
			if (relinquish)
			{
				eglHelper.destroySurface();
				ModifiedGLSurfaceView.renderLock.releaseOwner(this);
			}
		}
	}

	private void renderLoop() throws InterruptedException
	{
		eglHelper = new EglHelper(view);
		eglHasSurface = false;
		eglSurfaceReady = false;
		
		GL10 gl = null;
		Runnable event = null;

		int h = 0;
		int w = 0;
		boolean doRenderNotification = false;
		boolean wantRenderNotification = false;
		boolean sizeChanged = false;
		boolean needStart = false;
		int frameCount = 0;

		try
		{
			while (true)
			{
				synchronized (ModifiedGLSurfaceView.renderLock)
				{
					while (!killed)
					{
						if (exitRequested)
							return;

						// Breaking out here leaves the synchronized block, so the event runs
						// without holding renderLock.
						if (!eventQueue.isEmpty())
						{
							event = (Runnable) eventQueue.remove(0);
							break;
						}

						if (eglSurfaceReady && paused)
						{
							DebugLog.logPair("GLThread", "NOT releasing EGL surface because paused tid=" + getId());
						}

						if (!hasSurface && !surfaceReleased)
						{
							DebugLog.logPair("GLThread", "noticed surfaceView surface lost tid=" + getId());
							if (eglSurfaceReady)
								releaseEglSurface(false);
							surfaceReleased = true;
							ModifiedGLSurfaceView.renderLock.notifyAll();
						}
						if (hasSurface && surfaceReleased)
						{
							DebugLog.logPair("GLThread", "noticed surfaceView surface acquired tid=" + getId());
							surfaceReleased = false;
							ModifiedGLSurfaceView.renderLock.notifyAll();
						}

						if (doRenderNotification)
						{
							wantRenderNotification = false;
							doRenderNotification = false;
							sizeChangeDone = true;
							ModifiedGLSurfaceView.renderLock.notifyAll();
						}

						if (!paused && hasSurface && width > 0 && height > 0 && (frameRequested || (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)))
						{
							if (eglHasSurface && !eglSurfaceReady)
							{
								DebugLog.logWarning("no surface...");
								if (!eglHelper.isCurrent())
								{
									DebugLog.logWarning("context lost...");
									eglHelper.finish();
									renderer.release();
									eglHasSurface = false;
								}
							}
							if (!eglHasSurface)
							{
								// If another thread owns EGL this fails, and the pass falls
								// through to wait() until it is notified.
								boolean success = ModifiedGLSurfaceView.renderLock.tryAcquire(this);
								DebugLog.logWarning("trying to acquire EGL surface... success=" + success);
								if (success)
								{
									eglHasSurface = true;
									eglHelper.start();
									ModifiedGLSurfaceView.renderLock.notifyAll();
								}
							}
							if (eglHasSurface && !eglSurfaceReady)
							{
								eglSurfaceReady = true;
								needStart = true;
								sizeChanged = true;
							}
							if (eglSurfaceReady)
							{
								// preserveContext is set by onWindowResize(). E.g. a resize to
								// 480x320 takes w=480 and h=320 here, resizes the renderer and
								// draws, then sets doRenderNotification. The next pass sets
								// sizeChangeDone and wakes onWindowResize(). frameRequested stays
								// true in this branch, so a further frame follows.
								if (view.preserveContext)
								{
									sizeChanged = true;
									w = GLRenderThread.this.width;
									h = GLRenderThread.this.height;
									wantRenderNotification = true;
									view.preserveContext = false;
								}
								else
								{
									// Clears the one-shot request, so outside continuous mode the
									// thread waits after this frame.
									frameRequested = false;
								}
								ModifiedGLSurfaceView.renderLock.notifyAll();
								break;
							}
						}
						DebugLog.logPair("GLThread", "waiting tid=" + getId());
						ModifiedGLSurfaceView.renderLock.wait();
					}
				}
				
				if (killed)
				{
					DebugLog.logWarning("Killing old instance's GL thread. tid=" + getId());
					return;
				}				

				if (event != null)
				{
					event.run();
					event = null;
					continue;
				}
				
				// Without window focus nothing is created or drawn, and needStart stays pending
				// until focus returns.
				if (focused)
				{
					if (needStart)
					{
						gl = (GL10) eglHelper.createSurface(view.getHolder());
						ModifiedGLSurfaceView.renderLock.checkGLDriver(gl);

						DebugLog.logPair("GLThread", "onSurfaceCreated");
						this.gl = gl;
						renderer.createSurface(gl, eglHelper.config);

						needStart = false;
						// Resetting the count applies the needsSwap skip again after every new
						// surface.
						frameCount = 0;
					}

					if (sizeChanged)
					{
						DebugLog.logPair("GLThread", "onSurfaceChanged(" + w + ", " + h + ")");
						renderer.resize(gl,w, h);
						sizeChanged = false;
					}

					// with needsSwap set, the first two frames after surface creation are skipped
					if (frameCount > 1 || !needsSwap)
					{
						renderer.drawFrame(gl);
					}
					frameCount++;

					// A failed swap releases and relinquishes the surface, so a later pass
					// re-acquires EGL and recreates the surface through needStart.
					if (!eglHelper.swapBuffers())
					{
						DebugLog.logWarning("eglhelper swap (verify this necessary)");
						DebugLog.logPair("GLThread", "egl surface lost tid=" + getId());
						releaseEglSurface(true);
					}
				}

				if (wantRenderNotification)
				{
					doRenderNotification = true;
				}
			}
		}
		catch (Exception e)
		{
			Log.e("SampleGame GLThread", "something went wrong..." + e);
			e.printStackTrace();
		}
		finally
		{
			this.gl = null;
			
			DebugLog.logWarning("finally cleanup");
			// Reached on normal return and after any exception, so on every exit path a ready
			// surface is released and EGL is finished under the lock.
			synchronized (ModifiedGLSurfaceView.renderLock)
			{
				releaseEglSurface(true);
				eglHelper.finish();
			}
		}
	}
	
	public void surfaceCreated()
	{
		synchronized (ModifiedGLSurfaceView.renderLock)
		{
			DebugLog.logPair("GLThread", "surfaceCreated tid=" + getId());
			hasSurface = true;
			ModifiedGLSurfaceView.renderLock.notifyAll();
		}
	}

	public void onWindowResize(int w, int h)
	{
		synchronized (ModifiedGLSurfaceView.renderLock)
		{
			this.width = w;
			this.height = h;
			view.preserveContext = true;
			frameRequested = true;
			
			// Cleared so that the wait below only ends on the notification sent after a frame has
			// been drawn at the new size.
			sizeChangeDone = false;
			ModifiedGLSurfaceView.renderLock.notifyAll();

			// Wait for thread to react to resize and render a frame
			while (!finished && !paused && !sizeChangeDone)
			{
				DebugLog.logPair("Main thread", "onWindowResize waiting for render complete.");
				try
				{
					ModifiedGLSurfaceView.renderLock.wait();
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * Queue an "event" to be run on the GL rendering thread.
	 * 
	 * @param r
	 *            the runnable to be run on the GL rendering thread.
	 */
	public void queueEvent(Runnable r)
	{
		if (r == null)
		{
			throw new IllegalArgumentException("r must not be null");
		}

		synchronized (ModifiedGLSurfaceView.renderLock)
		{
			// Appended at the tail while the loop removes from index 0, so events run in the order
			// they were submitted.
			eventQueue.add(r);
			ModifiedGLSurfaceView.renderLock.notifyAll();
		}
	}
	
	public void setFocus(boolean hasWindowFocus)
	{
		synchronized (ModifiedGLSurfaceView.renderLock)
		{
			focused = hasWindowFocus;
			ModifiedGLSurfaceView.renderLock.notifyAll();
		}
		
		DebugLog.logPair("Main thread", "Focus " + (focused ? "gained" : "lost"));
	}
	
	public void surfaceDestroyed()
	{
		// Surface will be destroyed when we return
		synchronized (ModifiedGLSurfaceView.renderLock)
		{
			DebugLog.logPair("GLThread", "surfaceDestroyed tid=" + getId());
			hasSurface = false;
			ModifiedGLSurfaceView.renderLock.notifyAll();

			// Wait for renderer to acknowledge just to make sure the render
			// lock is released
			while (!surfaceReleased && !finished)
			{
				try
				{
					ModifiedGLSurfaceView.renderLock.wait();
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * Inform the render thread that the activity is paused.
	 */
	public void onPause()
	{
		synchronized (ModifiedGLSurfaceView.renderLock)
		{
			paused = true;
			ModifiedGLSurfaceView.renderLock.notifyAll();
		}
	}

	/**
	 * Inform the render thread that the activity is resumed.
	 */
	public void onResume()
	{
		synchronized (ModifiedGLSurfaceView.renderLock)
		{
			paused = false;
			// Requests a frame after resume even outside continuous mode.
			frameRequested = true;
			ModifiedGLSurfaceView.renderLock.notifyAll();
		}
	}

	@Override
	public void run()
	{
		setName("GLThread " + getId());
		DebugLog.logPair("GLThread", "starting tid=" + getId());

		try
		{
			// An InterruptedException from wait() ends the loop quietly; onThreadExit runs in
			// every case.
			renderLoop();
		}
		catch (InterruptedException e)
		{
			// fall thru and exit normally
		}
		finally
		{
			ModifiedGLSurfaceView.renderLock.onThreadExit(this);
		}
	}

	/**
	 * Request that the render thread exit and wait until it has finished.
	 */
	public void requestExitAndWait()
	{
		// don't call this from GLThread thread or it is a guaranteed
		// deadlock!
		synchronized (ModifiedGLSurfaceView.renderLock)
		{
			exitRequested = true;
			ModifiedGLSurfaceView.renderLock.notifyAll();
			// The wait ends only when finished becomes true; an interrupt is re-flagged and the
			// wait continues.
			while (!finished)
			{
				try
				{
					ModifiedGLSurfaceView.renderLock.wait();
				}
				catch (InterruptedException ex)
				{
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}
