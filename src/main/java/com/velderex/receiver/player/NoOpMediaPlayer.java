/*
 * Implements Player without any media. Playback calls do nothing, and position, duration and
 * buffering always read 0. setDataSource and setThumbnail report the player as prepared at once,
 * synchronously inside the call. The completion and error callbacks are stored but never invoked
 * by this class, and the fields are protected so subclasses can use them.
 */
package com.velderex.receiver.player;

import android.graphics.Bitmap;

public class NoOpMediaPlayer implements Player {

    protected PreparedListener preparedCallback;
    protected CompletionListener completionCallback;
    protected ErrorListener errorCallback;

    @Override
    public void setThumbnail(final Bitmap bitmap) {
        if (preparedCallback != null) {
            preparedCallback.onPrepared(this);
        }
    }

    /**
     * Returns the requested position as if the seek had succeeded.
     */
    @Override
    public long seekTo(final long position) {
        // no op
        return position;
    }

    @Override
    public void start() {
        // no op
    }

    @Override
    public void pause() {
        // no op
    }

    @Override
    public void stop() {

    }

    @Override
    public void release2() {

    }

    @Override
    public int getBufferPercent() {
        return 0;
    }

    @Override
    public void setDataSource(final String src) {
        // The prepared callback runs before this method returns, so a caller that starts playback
        // from it does so inside its own setDataSource call.
        if (preparedCallback != null) {
            preparedCallback.onPrepared(this);
        }
    }

    @Override
    public void setPreparedListener(final PreparedListener callback) {
        this.preparedCallback = callback;
    }

    @Override
    public void setCompletionListener(final CompletionListener callback) {
        this.completionCallback = callback;
    }

    @Override
    public void setErrorListener(final ErrorListener callback) {
        this.errorCallback = callback;
    }

    @Override
    public long getPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public boolean isMuted() {
        return false;
    }

    @Override
    public void setVolume(final float volume) {

    }
}
