/*
 * Passes GLSurfaceView renderer callbacks to the engine with the view id and its Surface; each
 * frame runs api.update.
 */
package com.velveto.android.app.mainscreen.sights.ar;

import ae.api;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ArGLRenderer implements GLSurfaceView.Renderer {

    /**
     * Must be assigned before rendering starts, because every surface callback dereferences it.
     */
    public GLSurfaceView surface;
    public GLRenderDelegate delegate;

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        api.onSurfaceCreated(surface.getId(), surface.getHolder().getSurface());
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        api.onSurfaceChanged(surface.getId(), surface.getHolder().getSurface(), 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        api.update();
    }
}
