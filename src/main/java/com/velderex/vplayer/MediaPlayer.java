package com.velderex.vplayer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Java side of a native player. Native code posts events that EventHandler delivers to the
 * registered listeners on a looper thread. A wake lock and an optional SurfaceHolder follow the
 * playing state.
 */
public class MediaPlayer {

    /**
     * Interface definition for a callback to be invoked when the media
     * source is ready for playback.
     */
    public interface OnPreparedListener {
        /**
         * Called when the media file is ready for playback.
         *
         * @param mp the MediaPlayer that is ready for playback
         */
        void onPrepared(MediaPlayer mp);
    }

    /**
     * Interface definition of a callback to be invoked indicating buffering
     * status of a media resource.
     */
    public interface OnBufferingUpdateListener {
        /**
         * Called to update the buffering status of a media stream.
         *
         * @param mp      the MediaPlayer the update pertains to
         * @param percent the buffering percentage
         */
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    /**
     * Interface definition of a callback to be invoked indicating
     * the completion of a seek operation.
     */
    public interface OnSeekCompleteListener {
        /**
         * Called to indicate the completion of a seek operation.
         *
         * @param mp the MediaPlayer that issued the seek operation
         */
        public void onSeekComplete(MediaPlayer mp);
    }

    /**
     * Interface definition of a callback to be invoked to communicate some
     * info and/or warning about the media or its playback.
     */
    public interface OnInfoListener {
        /**
         * Called to indicate an info or a warning.
         *
         * @param mp the MediaPlayer the info pertains to.
         * @param what the type of info or warning.
         * @param extra an extra code, specific to the info.
         * @return True if the method handled the info, false if it didn't.
         */
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    /**
     * Interface definition of a callback to be invoked when the
     * video size is first known or updated
     */
    public interface OnVideoSizeChangedListener
    {
        /**
         * Called to indicate the video size
         *
         * @param mp        the MediaPlayer associated with this callback
         * @param width     the width of the video
         * @param height    the height of the video
         */
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    /**
     * Error codes passed as "what" to OnErrorListener.
     */
    public static final int MEDIA_ERROR_SERVER_DIED = 100;
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

    /**
    * Interface definition of a callback to be invoked when there
    * has been an error during an asynchronous operation.
    */
    public interface OnErrorListener {
    /**
    * Called to indicate an error.
    *
    * @param mp the MediaPlayer the error pertains to
    * @param what the type of error that has occurred:
    * <ul>
    * <li>{@link #MEDIA_ERROR_UNKNOWN}
    * <li>{@link #MEDIA_ERROR_SERVER_DIED}
    * </ul>
    * @param extra an extra code, specific to the error.
    * @return True if the method handled the error, false if it didn't.
    * Returning false, or not having an OnErrorListener at all, will
    * cause the OnCompletionListener to be called.
    */
    boolean onError(MediaPlayer mp, int what, int extra);
    }

    /**
     * Interface definition of a callback to be invoked when playback of
     * a media source has completed.
     */
    public interface OnCompletionListener {
        /**
         * Called when the end of a media source has been reached during playback.
         *
         * @param mp the MediaPlayer that reached the end of the file
         */
        void onCompletion(MediaPlayer mp);
    }

    /**
     * Codes passed as "what" to OnInfoListener.
     */
    public static final int MEDIA_INFO_UNKNOWN = 1;
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
    public static final int MEDIA_INFO_METADATA_UPDATE = 802;
    public static final int MEDIA_INFO_FRAMERATE_VIDEO = 900;
    public static final int MEDIA_INFO_FRAMERATE_AUDIO = 901;

    /**
     * Shares the value 1 with MEDIA_INFO_UNKNOWN; the two are told apart only by the message type
     * that carries them.
     */
    public static final int MEDIA_ERROR_UNKNOWN = 1;

    /**
     * Levels accepted by setVideoFrameDrop.
     */
    public static final int AV_DROP_LEVEL_NONE = 0;
    public static final int AV_DROP_LEVEL_SKIP_DECODE = 1;
    public static final int AV_DROP_LEVEL_DROP_FRAME = 2;

    private static final native void native_init();

    static {
        // Runs once per class load, before any instance calls native_setup.
        native_init();
    }

    public MediaPlayer() {
        EventHandler eventHandler;
        wakeLock = null;

        Looper looper;
        // Events are delivered on the creating thread's looper, falling back to the main looper.
        // If neither exists no handler is created.
        if ((looper = Looper.myLooper()) != null) {
            eventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            eventHandler = new EventHandler(this, looper);
        } else {
            eventHandler = null;
        }
        this.eventHandler = eventHandler;

        // The native side gets only a weak reference, so it does not keep this player from being
        // collected.
        native_setup(new WeakReference<>(this));
    }

    /**
     * Detect charset of the text
     *
     * @param text text to probe charset
     *
     * @return detected charset
     */
    public static String detectCharset(final String text) {
        return nativeDetectCharset(text);
    }

    private static native String nativeDetectCharset(String text);

    /**
     * Starts or resumes playback.
     */
    public void start() {
        // The wake lock is taken before playback begins.
        updateWakeLock(true);
        _start();
    }

    private native void _start();

    /**
     * Starts audio recording
     */
    public void startAudioRecord(final String diskFilesDir) {
        _startAudioRecord(diskFilesDir);
    }

    private native void _startAudioRecord(String diskFilesDir);

    public void writeAudioRecordBuffer(final byte[] bytes, final int size) {
        _writeAudioRecordBuffer(bytes, size);
    }

    private native void _writeAudioRecordBuffer(byte[] bytes, int size);

    public void stopAudioRecord() {
        _stopAudioRecord();
    }

    private native void _stopAudioRecord();

    public void setUseIOMX(final boolean useIOMX) {
        _setUseIOMX(useIOMX);
    }

    private native void _setUseIOMX(boolean useIOMX);

    public boolean suspend() {
        // A negative native result means failure; the wake lock and queued events are then left as
        // they were.
        if (native_suspend_resume(true) < 0) {
            return false;
        }

        updateWakeLock(false);
        // Events queued before the suspend are dropped.
        eventHandler.removeCallbacksAndMessages(null);
        return true;
    }

    public boolean resume() {
        if (native_suspend_resume(false) < 0) {
            return false;
        }

        // The wake lock is taken again only if playback actually continues.
        if (isPlaying()) {
            updateWakeLock(true);
        }
        return true;
    }

    private native int native_suspend_resume(boolean isSuspend);

    public void setUseMediaCodec(boolean useMediaCodec) {
        _setUseMediaCodec(useMediaCodec);
    }

    private native void _setUseMediaCodec(boolean useMediaCodec);

    /**
     * Sets the video frame drop level (one of the AV_DROP_LEVEL_* constants).
     */
    public void setVideoFrameDrop(int videoDrop) {
        _setVideoFrameDrop(videoDrop);
    }

    private native void _setVideoFrameDrop(int videoDrop);

    /**
     * Gets the number of audio tracks
     */
    public int getAudioTrackNum() {
        return _getAudioTrackNum();
    }

    private native int _getAudioTrackNum();

    public void selectAudioTrack(final int audioTrackIdx) {
        _selectAudioTrack(audioTrackIdx);
    }

    private native void _selectAudioTrack(int audioTrackIdx);

    public native void selectAudioChannel(boolean isLeft, boolean isRight);

    /**
     * Prepares the player for playback, synchronously.
     */
    public native void prepare();

    /**
     * Prepares the player for playback, asynchronously.
     * The prepared listener is notified when the player is ready.
     */
    public native void prepareAsync();

    /**
     * Will return the current playback position.
     *
     * @return position
     */
    public native int getCurrentPosition();

    /**
     * Will return the duration of the file.
     *
     * @return duration
     */
    public native int getDuration();

    /**
     * Returns the sample aspect ratio of the video.
     *
     * @return sample aspect ratio
     */
    public int[] getSampleAspectRatio() {
        return _getSampleAspectRatio();
    }

    private native int[] _getSampleAspectRatio();

    /**
     * Returns audio sample rate
     *
     * @return audio sample rate
     */
    public int getAudioSampleRate() {
        return _getAudioSampleRate();
    }

    private native int _getAudioSampleRate();

    /**
     * Will return the video width.
     *
     * @return the video width
     */
    public native int getVideoWidth();

    /**
     * Will return the video height.
     *
     * @return the video height
     */
    public native int getVideoHeight();

    /**
     * Checks whether the MediaPlayer is playing.
     *
     * @return true if currently playing, false otherwise
     */
    public native boolean isPlaying();

    /**
     * Sets the data source to use.
     *
     * @param path path of file, or URL.
     */
    public void setDataSource(String path) {
        if (path.startsWith("file://")) {
            path = Uri.decode(path.substring(7));
        }
        _setDataSource(path, null, null);
    }

    /**
     * Sets the data source as a content Uri.
     *
     * @param context the Context to use when resolving the Uri
     * @param uri the Content URI of the data you want to play
     * @param headers the headers to be sent together with the request for
     *     the data
     */
    public void setDataSource(final Context context, final Uri uri, final Map<String, String> headers) {
        setDataSource(context, uri, headers, null);
    }

    /**
     * Sets the data source as a content Uri.
     *
     * @param context the Context to use when resolving the Uri
     * @param uri the Content URI of the data you want to play
     * @param headers the headers to be sent together with the request for
     *     the data
     * @param globalHeaders the global headers
     */
    public void setDataSource(final Context context, final Uri uri, final Map<String, String> headers, final Map<String, String> globalHeaders) {
        String streamPath = null;

        // resolve media store content URIs to a file path
        if (isMediaUri(uri)) {
            streamPath = getPathFromMediaUri(context, uri);
        }
        if (streamPath == null) {
            streamPath = uri.toString();
        }

        if (streamPath.startsWith("file://")) {
            streamPath = Uri.decode(streamPath.substring(7));
        }

        String[] keys = null;
        String[] values = null;

        boolean hasHeaders = headers!=null && headers.size()>0;
        boolean hasGlobalHeaders = globalHeaders!=null && globalHeaders.size()>0;

        // All per-request headers collapse into one entry, while each global header gets its own
        // entry. For example, headers {A=1, B=2} and globals {X=y} give keys ["headers", "X"] and
        // values ["A: 1\r\nB: 2\r\n", "y"]. The order of A and B follows map iteration.
        int headerCount = 0;
        if (hasHeaders) {
            headerCount++;
        }
        if (hasGlobalHeaders) {
            headerCount += globalHeaders.size();
        }

        // With no headers at all, keys and values stay null.
        if (headerCount > 0) {
            keys = new String[headerCount];
            values = new String[headerCount];
            int i = 0;
            if (hasHeaders) {
                StringBuffer formattedHeaders = new StringBuffer();
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    formattedHeaders.append(entry.getKey());
                    formattedHeaders.append(": ");
                    formattedHeaders.append(entry.getValue());
                    formattedHeaders.append("\r\n");
                }

                keys[i] = "headers";
                values[i] = formattedHeaders.toString();
                i++;
            }

            if (hasGlobalHeaders) {
                for (Map.Entry<String, String> entry : globalHeaders.entrySet()) {
                    keys[i] = entry.getKey();
                    values[i] = entry.getValue();
                    i++;
                }
            }
        }
        _setDataSource(streamPath, keys, values);
    }

    private native void _setDataSource(String path, String[] keys, String[] values);

    public native void setAudioStreamType(int streamType);

    /**
     * Sets the SurfaceHolder to use for displaying the video portion of the media.
     *
     * @param sh the SurfaceHolder to use for video display
     */
    public void setDisplay(SurfaceHolder sh) {
        surfaceHolder = sh;
        // A null holder clears the video surface.
        surface = (surfaceHolder != null) ? surfaceHolder.getSurface() : null;
        _setVideoSurface(surface);
        updateScreenOn();
    }

    private native void _setVideoSurface(Surface surface);

    /**
     * Sets the volume on this player.
     *
     * @param leftVolume left volume scalar
     * @param rightVolume right volume scalar
     */
    public void setVolume(float leftVolume, float rightVolume) {
        native_setVolume(leftVolume, rightVolume);
    }

    private native void native_setVolume(float leftVolume, float rightVolume);

    /**
     * Pauses playback.
     * Call start() to resume.
     */
    public void pause() {
        updateWakeLock(false);
        _pause();
    }

    private native void _pause();

    /**
     * Stops playback.
     */
    public void stop() {
        updateWakeLock(false);
        _stop();
    }

    private native void _stop();

    /**
     * Seeks to specified time position.
     *
     * @param msec the offset from the start to seek to
     */
    public native void seekTo(int msec);

    /**
     * Resets the MediaPlayer and drops pending events.
     */
    public void reset() {
        updateWakeLock(false);
        _reset();
        eventHandler.removeCallbacksAndMessages(null);
    }

    private native void _reset();

    /**
     * Releases resources associated with this MediaPlayer object.
     */
    public void release() {
        // Native resources go first. Then the surface is detached and the wake lock dropped, which
        // also turns off keep-screen-on.
        _release();

        _setVideoSurface(null);
        updateWakeLock(false);
        updateScreenOn();
    }

    private native void _release();

    private final native void native_finalize();

    /**
     * {@inheritDoc}.
     */
    @Override
    public void finalize() {
        native_finalize();
    }

    /**
     * Static so EventHandler can change the wake state after completion and errors.
     */
    private static void setStayAwake(final MediaPlayer mediaPlayer, final boolean stayAwake) {
        mediaPlayer.updateWakeLock(stayAwake);
    }

    private boolean stayAwake;
    private boolean screenOnWhilePlaying;
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Update the wake lock based on the played states
     *
     * @param stayAwake stayAwake keep playing
     */
    private void updateWakeLock(final boolean stayAwake) {
        // Does nothing to the lock until setWakeMode has created one. The isHeld checks keep
        // acquire and release paired.
        if (wakeLock != null) {
            if (stayAwake && !wakeLock.isHeld()) {
                wakeLock.acquire();
            } else if (!stayAwake && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
        // Recorded even without a wake lock, because it also drives the screen-on state.
        this.stayAwake = stayAwake;
        updateScreenOn();
    }

    /**
     * Update the screen on/off state
     */
    private void updateScreenOn() {
        if (surfaceHolder != null) {
            // The screen stays on only while a holder is set, screen-on is requested and playback
            // holds the player awake.
            surfaceHolder.setKeepScreenOn(screenOnWhilePlaying && stayAwake);
        }
    }

    /**
     * Set the low-level power management behavior for this MediaPlayer.
     * A held wake lock stays held after the mode is changed.
     *
     * @param context the Context to use
     * @param mode    the power/wake mode to set
     */
    public void setWakeMode(final Context context, final int mode) {
        // A lock held under the old mode is released and then taken again under the new one, so
        // changing the mode does not interrupt playback.
        boolean washeld =  false;
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                washeld = true;
                wakeLock.release();
            }
            wakeLock = null;
        }

        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE is always added to the requested mode.
        wakeLock = pm.newWakeLock(mode|PowerManager.ON_AFTER_RELEASE, MediaPlayer.class.getName());
        // Not reference counted, so one release frees the lock no matter how many acquires came
        // before.
        wakeLock.setReferenceCounted(false);
        if (washeld) {
            wakeLock.acquire();
        }
    }

    /**
     * Control whether we should use the attached SurfaceHolder to keep the screen on while video playback is occurring.
     *
     * @param screenOn Supply true to keep the screen on, false to allow it
     */
    public void setScreenOnWhilePlaying(final boolean screenOn) {
        // Only a real change touches the SurfaceHolder.
        if (this.screenOnWhilePlaying != screenOn) {
            this.screenOnWhilePlaying = screenOn;
            updateScreenOn();
        }
    }

    /**
     * Handler that dispatches player events
     */
    private EventHandler eventHandler;
    OnPreparedListener preparedListener;
    OnCompletionListener completionListener;
    OnBufferingUpdateListener bufferingUpdateListener;
    OnSeekCompleteListener seekCompleteListener;
    OnVideoSizeChangedListener videoSizeChangedListener;
    OnErrorListener errorListener;
    OnInfoListener infoListener;

    /**
     * Zero means the native player is gone; EventHandler then drops every event.
     */
    private long nativeContext; // accessed by native methods
    private Surface surface;
    private SurfaceHolder surfaceHolder;

    /**
     * Register a callback to be invoked when the media source is ready for playback.
     *
     * @param listener the callback that will be run
     */
    public void setOnPreparedListener(final OnPreparedListener listener) {
        preparedListener = listener;
    }

    /**
     * Register a callback to be invoked when playback of a media source has completed.
     *
     * @param listener the callback that will be run
     */
    public void setOnCompletionListener(final OnCompletionListener listener) {
        completionListener = listener;
    }

    /**
     * Register a callback to be invoked when the buffering status has updated.
     *
     * @param listener the callback that will be run
     */
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    /**
     * Register a callback to be invoked when a seek operation has been completed.
     *
     * @param listener the callback that will be run
     */
    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    /**
     * Register a callback to be invoked when the video size is known or updated.
     *
     * @param listener the callback that will be run
     */
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }


    /**
     * Register a callback to be invoked when an error has happened during an asynchronous operation.
     *
     * @param listener the callback that will be run
     */
    public void setOnErrorListener(final OnErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Register a callback to be invoked when an info or a warning is available.
     *
     * @param listener the callback that will be run
     */
    public void setOnInfoListener(final OnInfoListener listener) {
        infoListener = listener;
    }

    public static boolean isMediaUri(final Uri pathUri) {
        final String scheme = pathUri.getScheme();
        final String authority = pathUri.getAuthority();
        return ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)&& MediaStore.AUTHORITY.equalsIgnoreCase(authority);
    }

    public static String getPathFromMediaUri(final Context context, final Uri uri) {
        final String[] projection = { MediaStore.MediaColumns.DATA };
        // Asks only for the DATA column, which is why column 0 is read below.
        final Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                String path = null;
                // With several rows the last path wins. With no rows, or a null cursor, the result
                // is null.
                while (cursor.moveToNext()) {
                    path = cursor.getString(0);
                }
                return path;
            } finally {
                // The cursor is closed even if reading fails.
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Dispatches player events to the registered listeners on the looper thread.
     */
    public class EventHandler extends Handler {
        private MediaPlayer player;

        EventHandler(final MediaPlayer mediaPlayer, final Looper looper) {
            super(looper);
            this.player = mediaPlayer;
        }

        @Override
        public void handleMessage(final Message message) {
            // Events that arrive after release are logged and dropped.
            if (player.nativeContext == 0) {
                Log.w("MediaPlayer", "mediaplayer went away with unhandled events");
                return;
            }

            switch(message.what) {
                case 0:
                    // Do nothing
                    break;
                case 1: // MEDIA_PREPARED
                    if (MediaPlayer.getPreparedListener(MediaPlayer.this) != null) {
                        MediaPlayer.getPreparedListener(MediaPlayer.this).onPrepared(player);
                    }
                    break;

                case 2: // MEDIA_PLAYBACK_COMPLETE
                    if (MediaPlayer.getCompletionListener(MediaPlayer.this) != null) {
                        MediaPlayer.getCompletionListener(MediaPlayer.this).onCompletion(player);
                    }
                    // Completion releases the wake lock after the listener has run.
                    MediaPlayer.setStayAwake(MediaPlayer.this, false);
                    return;

                case 3: // MEDIA_BUFFERING_UPDATE
                    if (MediaPlayer.getBufferingUpdateListener(MediaPlayer.this) != null) {
                        MediaPlayer.getBufferingUpdateListener(MediaPlayer.this).onBufferingUpdate(player, message.arg1);
                    }
                    // arg1 carries the buffering percentage.
                    return;

                case 4: // MEDIA_SEEK_COMPLETE
                    if (MediaPlayer.getSeekCompleteListener(MediaPlayer.this) != null) {
                        MediaPlayer.getSeekCompleteListener(MediaPlayer.this).onSeekComplete(player);
                    }
                    break;

                case 5: // MEDIA_SET_VIDEO_SIZE
                    if (MediaPlayer.getVideoSizeChangedListener(MediaPlayer.this) != null) {
                        // arg1 and arg2 carry the width and height.
                        MediaPlayer.getVideoSizeChangedListener(MediaPlayer.this).onVideoSizeChanged(player, message.arg1, message.arg2);
                    }
                    break;

                case 100: // MEDIA_ERROR
                    Log.e("MediaPlayer", "Error ("+ message.arg1 + "," + message.arg2 + ")");
                    boolean error_was_handled = false;
                    if (MediaPlayer.getErrorListener(MediaPlayer.this) != null) {
                        error_was_handled = MediaPlayer.getErrorListener(MediaPlayer.this).onError(player, message.arg1, message.arg2);
                    }
                    // Completion is also reported when there is no error listener or it returns
                    // false.
                    if (MediaPlayer.getCompletionListener(MediaPlayer.this) != null && !error_was_handled) {
                        MediaPlayer.getCompletionListener(MediaPlayer.this).onCompletion(player);
                    }
                    MediaPlayer.setStayAwake(MediaPlayer.this, false);
                    break;

                case 200: // MEDIA_INFO
                    // Video-lagging reports are not logged, but they still reach the info
                    // listener.
                    if (message.arg1 != MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING) {
                        Log.i("MediaPlayer", "Info (" + message.arg1 + "," + message.arg2 + ")");
                    }

                    if (MediaPlayer.getInfoListener(MediaPlayer.this) != null) {
                        MediaPlayer.getInfoListener(MediaPlayer.this).onInfo(player, message.arg1, message.arg2);
                    }
                    break;

                default :
                    Log.e("MediaPlayer", "Unknown message type " + message.what);
            }
        }
    }

    private static OnPreparedListener getPreparedListener(final MediaPlayer player) {
        return player.preparedListener;
    }

    private static OnBufferingUpdateListener getBufferingUpdateListener(final MediaPlayer player) {
        return player.bufferingUpdateListener;
    }

    private static OnCompletionListener getCompletionListener(final MediaPlayer player) {
        return player.completionListener;
    }

    private static OnSeekCompleteListener getSeekCompleteListener(final MediaPlayer player) {
        return player.seekCompleteListener;
    }

    private static OnVideoSizeChangedListener getVideoSizeChangedListener(final MediaPlayer player) {
        return player.videoSizeChangedListener;
    }

    private static OnErrorListener getErrorListener(final MediaPlayer player) {
        return player.errorListener;
    }

    private static OnInfoListener getInfoListener(final MediaPlayer player) {
        return player.infoListener;
    }

    private final native void native_setup(Object mediaplayerThis);
}
