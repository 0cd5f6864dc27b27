package com.serenegiant.glutils;

import android.util.Log;

/**
 * Stand-in for libcommon's EGLBase (com.serenegiant.glutils), which no served package holds. It
 * has only what ScreenService calls: window surfaces made from a Surface, made current, swapped
 * and released. There is no EGL display here, so each call is only logged.
 */
public class EGLBase {
    private static final String TAG = "EGLBase";

    /** A context to share with; ScreenService passes none. */
    public interface IContext {
    }

    /** A window surface made from a Surface. */
    public interface IEglSurface {
        void makeCurrent();

        void swap();

        void release();
    }

    public IEglSurface createFromSurface(final Object surface) {
        Log.d(TAG, "createFromSurface " + surface);
        return new IEglSurface() {
            @Override
            public void makeCurrent() {
            }

            @Override
            public void swap() {
            }

            @Override
            public void release() {
                Log.d(TAG, "release " + surface);
            }
        };
    }
}
