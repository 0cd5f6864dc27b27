/*
 * Launches an external activity for the content and reports the outcome through the listeners,
 * leaving playback to that activity. Apart from the listener setters, only setDataSource and
 * setThumbnail do anything. setDataSource starts the activity and notifies preparedListener, or
 * notifies errorListener with (-1, -1) if anything is thrown. Transport calls do nothing, and the
 * query methods return fixed values.
 */
package com.velderex.receiver.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import app.log.Logger;

/**
 * Hands the content over to another activity through the given intent.
 */
public class ExternalMediaPlayer implements Player {
    public final Context context;

    public Intent intent;

    public ExternalMediaPlayer(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void stop() {

    }

    @Override
    public void setVolume(float volume) {
    }

    @Override
    public void start() {
    }

    @Override
    public void pause() {
    }

    /**
     * Each call reports prepared again, in addition to the notification already sent by
     * setDataSource.
     */
    @Override
    public void setThumbnail(Bitmap bitmap) {
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    @Override
    public int getBufferPercent() {
        return 100;
    }

    /**
     * The supplied intent is changed in place: its type is forced to video/mp4 and
     * FLAG_ACTIVITY_NEW_TASK is added, which Android requires when starting an activity from a
     * non-activity context.
     */
    @Override
    public void setDataSource(String path) {
        try {
            this.intent.setDataAndType(Uri.parse(path), "video/mp4");
            this.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
            if (preparedListener != null) {
                preparedListener.onPrepared(this);
            }
        } catch (Throwable t) {
            Logger.error("ExternalMediaPlayer", Logger.getStackTrace(t));
            if (errorListener != null) {
                errorListener.onError(this, -1, -1);
            }
        }
    }

    @Override
    public void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void setPreparedListener(PreparedListener listener) {
        this.preparedListener = listener;
    }

    /**
     * Fixed 100 out of a fixed duration of 1000, unrelated to the external activity's real
     * progress.
     */
    @Override
    public long getPosition() {
        return 100;
    }

    @Override
    public long getDuration() {
        return 1000;
    }

    @Override
    public boolean isMuted() {
        return false;
    }

    @Override
    public long seekTo(long pos) {
        return pos;
    }

    @Override
    public void release2() {
    }

    public CompletionListener completionListener;
    public ErrorListener errorListener;
    public PreparedListener preparedListener;
}
