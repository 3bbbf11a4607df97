/*
 * Runs a GL render thread behind a SurfaceView and forwards surface, focus, resize, pause, resume
 * and detach events to it. The EGLConfigChooser, EglContextFactory and EGLSurfaceFactory fields
 * may be set only before startRenderThread, which fills in defaults for any still null and then
 * creates and starts the thread. Every forwarding method dereferences renderThread, so they all
 * require startRenderThread to have run first. One static GLThreadManager is shared by every
 * instance.
 */
package com.nordanix.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ModifiedGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
  static final GLThreadManager renderLock = new GLThreadManager();
  private GLRenderThread renderThread;
  EGLConfigChooser configChooser;
  EglContextFactory contextFactory;
  EGLSurfaceFactory surfaceFactory;
  GLWrapper glWrapper;
  int debugFlags;
  int clientVersion;
  boolean preserveContext = true;
  
  public ModifiedGLSurfaceView(Context context) {
    super(context);
    init();
  }
  
  public ModifiedGLSurfaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }
  
  private void init() {
    SurfaceHolder holder = getHolder();
    holder.addCallback(this);
    // The holder is registered for callbacks before any surface exists, so surfaceCreated,
    // surfaceChanged and surfaceDestroyed all reach renderThread.
    holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
  }
  
  /**
   * Configuration is frozen once the thread exists: every setter and startRenderThread call this
   * guard, so a second call throws IllegalStateException.
   */
  private void checkRendererNotSet() {
    if(renderThread != null)
      throw new IllegalStateException("setRenderer has already been called for this instance.");
  }

  public void onPause() {
    renderThread.onPause();
  }


  /**
   * Builds a chooser from per-channel, depth and stencil bit sizes and stores it through
   * setEGLConfigChooser, so the same once-only rule applies.
   */
  public void setEGLConfigChooser(int p_redSize, int p_greenSize, int p_blueSize, int p_alphaSize, int p_depthSize, int p_stencilSize) {
    setEGLConfigChooser(new ComponentSizeChooser(this,
        p_redSize, p_greenSize, p_blueSize, p_alphaSize, p_depthSize, p_stencilSize));
  }


  public void setEGLConfigChooser(EGLConfigChooser p_configChooser) {
    checkRendererNotSet();
    configChooser = p_configChooser;
  }

  public void startRenderThread(GlRenderer glRenderer) {
    checkRendererNotSet();
    // Defaults are created only for pieces the caller left null, so anything set earlier is kept.
    if(configChooser == null) {
      configChooser = new DepthConfigChooser(this, true);
    }
    if(contextFactory == null)
      contextFactory = new ContextFactory(this);
    if(surfaceFactory == null)
      surfaceFactory = new WindowSurfaceFactory();
    renderThread = new GLRenderThread(this, glRenderer);
    renderThread.start();
  }

  public void queueEvent(Runnable p_r) {
    renderThread.queueEvent(p_r);
  }

  public void onResume() {
    renderThread.onResume();
    DebugLog.logPair("GLView", "onResume()");
  }

  /**
   * Sets the thread's killed flag and then resumes it, after which the caller sleeps 100 ms;
   * unlike onDetachedFromWindow it does not wait for the thread to exit.
   */
  public void stopRendering() {
    renderThread.killed = true;
    renderThread.onResume();
    GluUtil.sleepMillis(100L);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Blocks until the render thread has exited, so the thread never outlives the view's
    // attachment.
    renderThread.requestExitAndWait();
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
    renderThread.setFocus(hasWindowFocus);
  }

  public void surfaceChanged(SurfaceHolder holder, int p_format, int p_w, int p_h) {
    renderThread.onWindowResize(p_w, p_h);
  }

  public void surfaceCreated(SurfaceHolder holder) {
    renderThread.surfaceCreated();
  }

  public void surfaceDestroyed(SurfaceHolder holder) {
    renderThread.surfaceDestroyed();
  }

}
