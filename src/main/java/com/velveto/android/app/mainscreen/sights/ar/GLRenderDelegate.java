package com.velveto.android.app.mainscreen.sights.ar;

/**
 * Callbacks for GL context creation, viewport size changes and per-frame drawing.
 */
public interface GLRenderDelegate {
    void onCreatedGLContext();

    void onViewportChanged(int x, int y);

    void onDraw();
}
