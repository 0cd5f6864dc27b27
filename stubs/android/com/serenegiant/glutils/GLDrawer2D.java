package com.serenegiant.glutils;

import android.opengl.GLES20;

/**
 * Stand-in for libcommon's GLDrawer2D (com.serenegiant.glutils), which no served package holds:
 * draws a texture over the current EGL surface. Only the members ScreenService calls are here.
 * There is no GL on the host, so a texture name is asked for and drawing does nothing.
 */
public class GLDrawer2D {
    /** isOES: the texture is an external (SurfaceTexture) one. */
    public static GLDrawer2D create(boolean isGLES3, boolean isOES) {
        return new GLDrawer2D();
    }

    public int initTex() {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        return tex[0];
    }

    public void draw(int texId, float[] texMatrix, int offset) {
    }

    public void release() {
    }
}
