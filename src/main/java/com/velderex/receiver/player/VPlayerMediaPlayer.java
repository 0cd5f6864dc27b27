/*
 * setDataSource resets the library player, attaches four internal listeners and starts
 * asynchronous preparation. The library's EventHandler later delivers prepared, buffering,
 * completion and error events on a looper thread to those listeners. The listeners forward each
 * event as a Player callback, and they record the buffering percentage. Failures thrown while
 * setting the source go through the same error listener, so they also release and replace the
 * wrapped player.
 */
package com.velderex.receiver.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.PowerManager;

import app.log.Logger;

import com.velderex.vplayer.MediaPlayer;

/**
 * Adapts com.velderex.vplayer.MediaPlayer to the Player interface and forwards its events with
 * this wrapper as the source. After a fatal error the underlying player is replaced, so the
 * current one is only reachable through this field.
 */
public class VPlayerMediaPlayer implements Player {

    private MediaPlayer mediaPlayer;
    /**
     * Set from the library's buffering events, which its EventHandler passes as message.arg1, and
     * reset to 0 for each source.
     */
    private int bufferPercent;
    private PreparedListener preparedCallback;
    private CompletionListener completionCallback;
    private ErrorListener errorCallback;

    private final Context context;

    public VPlayerMediaPlayer(final Context context) {
        this.context = context;
        this.mediaPlayer = new MediaPlayer();
        // The library adds ON_AFTER_RELEASE and turns off reference counting. start acquires the
        // lock, and pause, stop, reset and release let it go.
        this.mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
    }

    @Override
    public int getBufferPercent() {
        return bufferPercent;
    }

    /*********************** OnPreparedListener implementation  **********************/
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(final MediaPlayer mp) {
            if (preparedCallback != null) {
                preparedCallback.onPrepared(VPlayerMediaPlayer.this);
            }
        }};

    /*********************** OnBufferingUpdateListener implementation  **********************/
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
            bufferPercent = percent;
        }
    };

    /*********************** OnCompletionListener implementation  **********************/
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(final MediaPlayer mp) {
            // Rewinds so a later start replays from the beginning.
            mp.seekTo(0);
            if (completionCallback != null) {
                completionCallback.onCompletion(VPlayerMediaPlayer.this);
            }
        }
    };

    /*********************** OnErrorListener implementation  **********************/
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(final MediaPlayer mp, final int what, final int extra) {
            Logger.error("VPlayerMediaPlayer", "onError: " + what + ", " + extra);

            boolean handled = false;
            // Codes 1 (unknown) and 100 (server died) are handled. Any other code returns false,
            // and the library's EventHandler then calls the completion listener, which rewinds and
            // forwards onCompletion. For example, what 200 (not valid for progressive playback)
            // ends up reported as a completion.
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    // The callback runs before the release, so any calls it makes on this wrapper
                    // still reach the failed player.
                    if (errorCallback != null) {
                        errorCallback.onError(VPlayerMediaPlayer.this, what, extra);
                    }
                    handled = true;
                    mediaPlayer.release();
                    // The fresh player is idle with no listeners and gets its wake mode set again.
                    // setDataSource must run before playback, and that call attaches the listeners
                    // again.
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
                    break;
            }
            return handled;
        }
    };

    /*********************** Player implementation  **********************/
    @Override
    public void setThumbnail(final Bitmap bitmap) {
        // The bitmap is ignored, and only the prepared callback fires.
        if (preparedCallback != null) {
            preparedCallback.onPrepared(this);
        }
    }

    @Override
    public void setDataSource(final String src) {
        try {
            bufferPercent = 0;
            // The library's reset also drops pending handler messages, so stale prepared or
            // completion events from the previous source are not delivered. Listeners are attached
            // again so a replaced player gets them.
            mediaPlayer.reset();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);

            final String fileUrl = "file://";
            if (src.startsWith(fileUrl)) {
                mediaPlayer.setDataSource(src.substring(fileUrl.length()));
            } else {
                mediaPlayer.setDataSource(src);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Returns at once, and the library posts the prepared event later.
            mediaPlayer.prepareAsync();
        } catch (Throwable t) {
            Logger.error("VPlayerMediaPlayer", Logger.getStackTrace(t));
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public long seekTo(final long position) {
        // The cast keeps only the low 32 bits, so positions above 2147483647 ms wrap. The
        // requested value is returned, not the position reached.
        mediaPlayer.seekTo((int) position);
        return position;
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
    }

    @Override
    public void release2() {
        // Unlike the error path, this creates no replacement player.
        mediaPlayer.release();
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
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public boolean isMuted() {
        // Always false, since no mute state is tracked.
        return false;
    }

    @Override
    public void setVolume(final float volume) {
        // Applies the same volume scalar to both channels.
        mediaPlayer.setVolume(volume, volume);
    }
}
