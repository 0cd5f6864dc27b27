/*
 * Java face of a native player addressed by client id. Each method forwards mediaId to the
 * matching native call, and onStreamVideoFormatChanged relays width and height to the registered
 * callback on the main thread.
 */
package com.quatalio.airplay;

import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.Keep;

import org.json.JSONObject;

public class AGMediaPlayer {

    /**
     * Posts to the main thread's looper, where the callback runs.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int mediaId = 0;
    public AGMediaPlayerCallback callback = null;

    @Keep
    public AGMediaPlayer(int cid) {
        mediaId = cid;
        Log.i("AGMediaPlayer", "AGMediaPlayer #" + mediaId);
    }

    @Keep
    public int cid() {
        return mediaId;
    }

    @Keep
    public boolean create(boolean renderVideo) {
        return nativeCreate(cid(), renderVideo);
    }

    @Keep
    public boolean isCreated() {
        return nativeIsCreated(cid());
    }

    @Keep
    public void setSurface(Surface surface) {
        nativeSetSurface(cid(), surface);
    }

    /**
     * width and height are caller-allocated arrays passed straight to the native call.
     */
    @Keep
    public void getVideoDimension(int[] width, int[] height) {
        nativeGetVideoDimension(cid(), width, height);
    }

    @Keep
    public void setAudio(boolean audioOn) {
        nativeSetAudio(cid(), audioOn);
    }

    @Keep
    public boolean start() {
        return nativeStart(cid());
    }

    @Keep
    public void stop() {
        nativeStop(cid());
    }

    @Keep
    public void release() {
        nativeRelease(cid());
    }

    @Keep
    public void registerCallback(AGMediaPlayerCallback callback) {
        this.callback = callback;
    }

    @Keep
    public void unregisterCallback() {
        this.callback = null;
    }

    /**
     * Returns at once if no callback is registered. Callers must be off the main thread: there the
     * posted task cannot run until this method returns, so the call stalls for the full 3 s.
     */
    @Keep
    public void onStreamVideoFormatChanged(String strings) {
        if (callback == null) return;
        var cv = new ConditionVariable();
        // Deliver on the main thread and wait up to 3 s for it to finish
        handler.post(() -> {
            try {
                JSONObject json = new JSONObject(strings);
                var width = json.optInt("width");
                var height = json.optInt("height");
                // callback is read when the task runs; if unregisterCallback ran in between, it is
                // null and the NullPointerException is caught, so cv.open() still runs.
                callback.onStreamVideoFormatChanged(width, height);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Opens even after a failure, so the waiting thread is released before the timeout.
            cv.open();
        });
        cv.block(3000);
    }

    public final native boolean nativeIsCreated(int cid);

    public final native boolean nativeCreate(int cid, boolean renderVideo);

    public final native void nativeRelease(int cid);

    public final native void nativeSetAudio(int cid, boolean audioOn);

    public final native void nativeSetSurface(int cid, Surface surface);

    public final native boolean nativeStart(int cid);

    public final native void nativeStop(int cid);

    public final native void nativeGetVideoDimension(int cid, int[] width, int[] height);
}
