/*
 * Gives GLSurfaceView EGL contexts that request client API version 3 and share objects with no
 * other context, and destroys them when asked.
 */
package com.velveto.android.app.mainscreen.sights.ar;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class ArGLContextFactory implements GLSurfaceView.EGLContextFactory {

    private int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
        // Attributes are key-value pairs, and EGL reads them up to the EGL_NONE terminator.
        int[] attributeList = {EGL_CONTEXT_CLIENT_VERSION, 3,
                EGL10.EGL_NONE};
        // EGL_NO_CONTEXT as the share context keeps this context's objects private.
        EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attributeList);
        return context;
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        egl.eglDestroyContext(display, context);
    }
}
