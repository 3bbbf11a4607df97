/*
 * Picks an EGL config for the GL surface by closeness of colour sizes. The base class asks EGL for
 * the configs that match the requested sizes. chooseConfig here keeps those with at least the
 * requested depth and stencil bits, then takes the one whose red, green, blue and alpha sizes
 * differ least in sum from the request.
 */
package com.nordanix.android;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class ComponentSizeChooser extends ConfigChooserBase {

    final ModifiedGLSurfaceView view;

    /**
     * A one-element scratch buffer reused for every eglGetConfigAttrib query.
     */
    private int[] configValue = new int[1];

    protected int redSize;
    protected int greenSize;
    protected int blueSize;
    protected int alphaSize;
    protected int depthSize;
    protected int stencilSize;

    public ComponentSizeChooser(ModifiedGLSurfaceView view, int r, int g, int b, int a, int depth, int stencil) {
        // The same sizes go to the base as an EGL attribute list, which EGL treats as minimums,
        // and are also kept below for scoring.
        super(view, new int[] {
                EGL10.EGL_RED_SIZE,     r,
                EGL10.EGL_GREEN_SIZE,   g,
                EGL10.EGL_BLUE_SIZE,    b,
                EGL10.EGL_ALPHA_SIZE,   a,
                EGL10.EGL_DEPTH_SIZE,   depth,
                EGL10.EGL_STENCIL_SIZE, stencil,
                EGL10.EGL_NONE});
        this.view = view;
        this.redSize = r;
        this.greenSize = g;
        this.blueSize = b;
        this.alphaSize = a;
        this.depthSize = depth;
        this.stencilSize = stencil;
    }

    /**
     * A failed query yields defaultValue; with 0, a config whose depth cannot be read fails any
     * positive depth request.
     */
    private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
        if (egl.eglGetConfigAttrib(display, config, attribute, configValue)) {
            return configValue[0];
        }
        return defaultValue;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
        EGLConfig best = null;
        // Starting at 1000 means a config scoring 1000 or more is never picked, and the strict
        // less-than keeps the first of tied configs.
        int bestScore = 1000;
        for (EGLConfig config : configs) {
            EGLConfig current = best;
            int depth = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
            int stencil = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
            int currentScore = bestScore;
            if (depth >= depthSize && stencil >= stencilSize) {
                int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                // Closest color sizes win
                int score = Math.abs((r - redSize)) + Math.abs((g - greenSize)) + Math.abs((b - blueSize));
                // Example: for a request of 5,6,5,0, a config of 8,8,8,8 scores 3+2+3+8 = 16 and
                // one of 5,6,5,0 scores 0, so the exact match wins.
                score += Math.abs((a - alphaSize));
                if (score < bestScore) {
                    currentScore = score;
                    current = config;
                }
            }
            best = current;
            bestScore = currentScore;

        }
        // Null when no config passes, which the base turns into IllegalArgumentException.
        return best;
    }

}
