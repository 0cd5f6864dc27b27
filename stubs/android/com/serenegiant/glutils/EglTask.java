package com.serenegiant.glutils;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for libcommon's EglTask (com.serenegiant.glutils), which no served package holds: a
 * Runnable that owns an EGL context on the thread that runs it. run() calls onStart(), then runs
 * the queued events in order until releaseSelf(), then onStop(). Only what ScreenService calls is
 * here.
 */
public abstract class EglTask implements Runnable {
    private final EGLBase egl = new EGLBase();
    private final EGLBase.IEglSurface base = egl.createFromSurface(null);
    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private volatile boolean released;

    public EglTask(int maxClientVersion, EGLBase.IContext sharedContext, int flags) {
    }

    protected abstract void onStart();

    protected abstract void onStop();

    /** Returns true to end the task after an event threw. */
    protected abstract boolean onError(Exception e);

    protected abstract Object processRequest(int request, int arg1, int arg2, Object obj);

    @Override
    public void run() {
        released = false;
        makeCurrent();
        try {
            onStart();
            while (!released) {
                Runnable event = queue.take();
                try {
                    event.run();
                } catch (Exception e) {
                    if (onError(e)) {
                        break;
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            queue.clear();
            onStop();
        }
    }

    public EGLBase getEgl() {
        return egl;
    }

    /** Makes the task's own (surface-less) EGL surface current. */
    public void makeCurrent() {
        base.makeCurrent();
    }

    public void queueEvent(Runnable event) {
        queue.offer(event);
    }

    /** Ends the task: the events queued so far are dropped and onStop() runs. */
    public void releaseSelf() {
        released = true;
        queue.offer(() -> { });
    }
}
