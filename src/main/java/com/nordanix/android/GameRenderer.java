package com.nordanix.android;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Placeholder renderer that clears the screen and records the GL capabilities of the device.
 */
class GameRenderer implements GLSurfaceView.Renderer {
    ///////////////////
    // Members
    ///////////////////
    final GameSurfaceView view;
    final GameLet game;

    ///////////////////
    // Methods
    ///////////////////
    /////////////////////////////////////////////////////////
    // Constructors
    /////////////////////////////////////////////////////////

    GameRenderer(GameSurfaceView view, GameLet app) {
        this.view = view;
        this.game = app;
    }

    /////////////////////////////////////////////////////////
    // Methods from Renderer
    /////////////////////////////////////////////////////////

    /**
     * Called for every frame that needs to be drawn.  Only once for each frame.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    }

    /**
     * The onSurfaceChanged() method is called when the surface changes, 
     * say when it gets rotated.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        gl.glViewport(0, 0, w, h);

        DebugLog.logWarning("dummy onSurfaceChanged(" + w + ", " + h + ")");
        if (w != 0 && h != 0) {
        	GameLet.instance.screenWidth = w;
        	GameLet.instance.screenHeight = h;
        }
    }

    /**
     * Called when the surface is created or recreated
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        DebugLog.logWarning("GL Vendor: " + gl.glGetString(GL10.GL_VENDOR));
        DebugLog.logWarning("GL Renderer: " + gl.glGetString(GL10.GL_RENDERER));
        DebugLog.logWarning("GL Version: " + gl.glGetString(GL10.GL_VERSION));
        String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
        DebugLog.logWarning("GL Extensions: " + extensions);

        GameLet.instance.dxtSupported = extensions.contains("GL_EXT_texture_compression_dxt1");
        GameLet.instance.etcSupported = extensions.contains("GL_IMG_texture_compression_pvrtc");
        GameLet.instance.atiTcSupported = extensions.contains("GL_ATI_texture_compression_atitc");
        DebugLog.logWarning("This device "+(GameLet.instance.atiTcSupported ? "supports" : "doesn't support")+" ATITC texture compression");
        DebugLog.logWarning("This device "+(GameLet.instance.dxtSupported ? "supports" : "doesn't support")+" DXTC texture compression");
        DebugLog.logWarning("This device "+(GameLet.instance.etcSupported ? "supports" : "doesn't support")+" PVRTC texture compression");
        GameLet.instance.selectLibraryVariant();

        GameLet.instance.postInitNativeGame();
    }
}
