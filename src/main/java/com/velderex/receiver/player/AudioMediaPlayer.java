/*
 * Presents one playable URI through the Player interface while switching between two engines
 * underneath. openUriWithParams stores the source and headers, clears any pending seek and calls
 * startPlayback. startPlayback releases both engines and opens one according to engineType, and
 * preparation runs asynchronously. Two listener sets, one per engine, write the same shared
 * fields. playerState records what the engine has reached, targetState what the caller last asked
 * for, and pendingSeek a seek requested before preparation. When an engine reports prepared, its
 * listener applies pendingSeek and starts playback if targetState is PLAYING, so start and seekTo
 * may be called before preparation finishes.
 */
package com.velderex.receiver.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

/**
 * Plays a URI with the Android MediaPlayer or with the velderex player.
 * When the Android player reports an error while the hardware engine is
 * selected, playback is retried with the velderex player.
 */
public class AudioMediaPlayer implements Player {
    // Engine types.
    private static final int ENGINE_TYPE_HARDWARE = 0;
    /**
     * Only the value 2 selects the velderex player. Any other value opens the Android player, and
     * only 0 also falls back to the velderex player on error.
     */
    private static final int ENGINE_TYPE_SOFTWARE = 2;

    // Player states.
    private static final int ERROR = -1;
    private static final int IDLE = 0;
    private static final int PREPARING = 1;
    private static final int PREPARED = 2;
    private static final int PLAYING = 3;
    private static final int PAUSED = 4;
    private static final int PLAYBACK_COMPLETED = 5;

    public Context context;

    /**
     * Kept after opening so the error fallback can reopen the same content in the velderex player.
     */
    public Uri dataSource;

    private Map<String, String> headers;

    /**
     * Cached length in ms, where -1 means not yet known; reset by each open and whenever the
     * player is inactive.
     */
    public int duration;

    public int engineType = ENGINE_TYPE_HARDWARE;

    /**
     * playerState follows engine callbacks and successful calls; targetState holds the caller's
     * last request and is replayed by the prepared listeners.
     */
    public int playerState = IDLE;
    public int targetState = IDLE;

    /**
     * Position in ms to apply once prepared; 0 means nothing pending, so a seek to 0 before
     * preparation is the same as none.
     */
    public int pendingSeek;
    public int bufferPercent;

    /**
     * Read only by openSoftPlayer; the Android player ignores it.
     */
    public boolean useMediaCodec;
    public float volume = 1.0f;

    /**
     * Each open path releases both engines before creating one, so normally at most one of these
     * is non-null; readers check androidPlayer first.
     */
    public android.media.MediaPlayer androidPlayer = null;
    public com.velderex.vplayer.MediaPlayer softPlayer = null;
	
	/**
	 * playerState must become PREPARED before seekTo and start run, because both test isActive.
	 * Otherwise the seek would just be stored again and start would only record the request.
	 * Example: seekTo(30000) during PREPARING stores pendingSeek 30000; here seekTo(30000) reaches
	 * the engine and resets pendingSeek to 0.
	 */
	public android.media.MediaPlayer.OnPreparedListener androidPreparedListener = new android.media.MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(android.media.MediaPlayer player) {
            playerState = PREPARED;
            if (preparedListener != null) {
                preparedListener.onPrepared(AudioMediaPlayer.this);
            }
            int seekToPosition = pendingSeek;
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }
            if (targetState == PLAYING) {
                AudioMediaPlayer.this.start();
            }
        }
    };
	
	/**
	 * Both states become PLAYBACK_COMPLETED, which isActive still counts as active, so a later
	 * start or seekTo goes straight to the engine.
	 */
	public android.media.MediaPlayer.OnCompletionListener androidCompletionListener 
	= new android.media.MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(android.media.MediaPlayer player) {
            playerState = PLAYBACK_COMPLETED;
            targetState = PLAYBACK_COMPLETED;
            if (completionListener != null) {
                completionListener.onCompletion(AudioMediaPlayer.this);
            }
        }
    };
	
	/**
	 * engineType stays HARDWARE after the switch. The velderex player reports through
	 * softErrorListener, which has no fallback, so a second failure ends in ERROR instead of
	 * looping.
	 */
	public android.media.MediaPlayer.OnErrorListener androidErrorListener = 
	new android.media.MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(android.media.MediaPlayer player, int what, int extra) {
            Log.d("AudioMediaPlayer", "Error: " + what + "," + extra);

            // The players are released without clearing targetState, so a requested start carries
            // over to the velderex player. pendingSeek is kept as well.
            if (engineType == ENGINE_TYPE_HARDWARE) {
                Log.d("AudioMediaPlayer", "trying SW MediaPlayer....");
                releasePlayers(false);
                openSoftPlayer();
                return true;
            }
            playerState = ERROR;
            targetState = ERROR;

            if (errorListener != null) {
                errorListener.onError(AudioMediaPlayer.this, what, extra);
            }
            return true; // need to return true so OnCompletionListener won't be called
        }
    };
    
    public android.media.MediaPlayer.OnBufferingUpdateListener androidBufferingListener = 
		new android.media.MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(android.media.MediaPlayer player, int percent) {
            bufferPercent = percent;
        }
    };

    /**
     * Info events are only logged; returning false tells the Android player they were not handled.
     */
    public android.media.MediaPlayer.OnInfoListener androidInfoListener =
            new android.media.MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(android.media.MediaPlayer mediaPlayer, int what, int extra) {

                    Log.d("AudioMediaPlayer", "onInfo " + what + ", " + extra);
                    return false;
                }
            };

    public com.velderex.vplayer.MediaPlayer.OnPreparedListener softPreparedListener = new com.velderex.vplayer.MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(com.velderex.vplayer.MediaPlayer player) {
            playerState = PREPARED;
            if (preparedListener != null) {
                preparedListener.onPrepared(AudioMediaPlayer.this);
            }
            int seekToPosition = pendingSeek;
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }
            if (targetState == PLAYING) {
                AudioMediaPlayer.this.start();
            }
        }
    };
    
    public com.velderex.vplayer.MediaPlayer.OnCompletionListener softCompletionListener = new com.velderex.vplayer.MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(com.velderex.vplayer.MediaPlayer player) {
            playerState = PLAYBACK_COMPLETED;
            targetState = PLAYBACK_COMPLETED;
            if (completionListener != null) {
                completionListener.onCompletion(AudioMediaPlayer.this);
            }
        }
    };
    
    /**
     * Last stage of the fallback chain: it sets ERROR on both states and reports to the caller's
     * listener.
     */
    public com.velderex.vplayer.MediaPlayer.OnErrorListener softErrorListener = new com.velderex.vplayer.MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(com.velderex.vplayer.MediaPlayer player, int what, int extra) {
            Log.d("AudioMediaPlayer", "Error: " + what + "," + extra);
            playerState = ERROR;
            targetState = ERROR;

            if (errorListener != null) {
                errorListener.onError(AudioMediaPlayer.this, what, extra);
            }
            return true;
        }
    };
    
    public com.velderex.vplayer.MediaPlayer.OnBufferingUpdateListener softBufferingListener = new com.velderex.vplayer.MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(com.velderex.vplayer.MediaPlayer player, int percent) {
            bufferPercent = percent;
        }
    };

    public com.velderex.vplayer.MediaPlayer.OnInfoListener softInfoListener = new com.velderex.vplayer.MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(com.velderex.vplayer.MediaPlayer player, int what, int extra) {

            Log.d("AudioMediaPlayer", "onInfo " + what + ", " + extra);
            return false;
        }
    };

	/**
	 * Listeners are attached before setDataSource and prepareAsync so that no preparation callback
	 * is missed. Only IOException and IllegalArgumentException are caught; other exceptions
	 * propagate to the caller. playerState becomes PREPARING only if prepareAsync returned.
	 */
	public final void openAndroidPlayer() {
		try {
            androidPlayer = new android.media.MediaPlayer();
            androidPlayer.setOnPreparedListener(androidPreparedListener);
            duration = -1;
            androidPlayer.setOnCompletionListener(androidCompletionListener);
            androidPlayer.setOnErrorListener(androidErrorListener);
            androidPlayer.setOnInfoListener(androidInfoListener);
            androidPlayer.setOnBufferingUpdateListener(androidBufferingListener);
            bufferPercent = 0;
            androidPlayer.setDataSource(context, dataSource, headers);
            androidPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            androidPlayer.setVolume(volume, volume);
            androidPlayer.prepareAsync();
            playerState = PREPARING;
        } catch (IOException | IllegalArgumentException ex) {
        	Log.w("AudioMediaPlayer", "Unable to open content: " + dataSource, ex);
        	// Open failures go through the error listener. With the hardware engine, that switches
        	// to the velderex player instead of reporting an error.
        	androidErrorListener.onError(androidPlayer, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        	return;
        }
	}
	
	/**
	 * Same sequence as openAndroidPlayer, plus setUseMediaCodec before the data source. Only
	 * IllegalArgumentException is caught, and that failure goes straight to softErrorListener,
	 * which ends in ERROR.
	 */
	public final void openSoftPlayer() {
		try {
            softPlayer = new com.velderex.vplayer.MediaPlayer();
            softPlayer.setUseMediaCodec(useMediaCodec);
            softPlayer.setOnPreparedListener(softPreparedListener);
            duration = -1;
            softPlayer.setOnCompletionListener(softCompletionListener);
            softPlayer.setOnErrorListener(softErrorListener);
            softPlayer.setOnInfoListener(softInfoListener);
            softPlayer.setOnBufferingUpdateListener(softBufferingListener);
            bufferPercent = 0;
            softPlayer.setDataSource(context, dataSource, headers);
            softPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            softPlayer.setVolume(volume, volume);
            softPlayer.prepareAsync();
            playerState = PREPARING;
        } catch (IllegalArgumentException ex) {
        	Log.w("AudioMediaPlayer", "Unable to open content: " + dataSource, ex);
        	softErrorListener.onError(softPlayer, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        	return;
        }
	}

    /**
     * Active means an engine exists and has reached PREPARED, PLAYING, PAUSED or
     * PLAYBACK_COMPLETED. In ERROR, IDLE and PREPARING, calls that need a ready engine are
     * deferred or skipped.
     */
    public final boolean isActive() {
        if (androidPlayer == null && softPlayer == null) {
            return false;
        }
        if (playerState == ERROR || playerState == IDLE || playerState == PREPARING) {
            return false;
        }
        return true;
    }

	public boolean isPlaying() {
        if (androidPlayer != null) {
            return isActive() && androidPlayer.isPlaying();
        } else {
            // The velderex player is checked only when no Android player exists.
            return softPlayer != null && isActive() && softPlayer.isPlaying();
        }
    }
	
	/**
	 * Returns the last reported percent as soon as an engine exists, even while preparing; it
	 * returns 0 only when both engines are null.
	 */
	@Override
	public int getBufferPercent() {
        if (androidPlayer == null && softPlayer == null) {
            return 0;
        }
        return bufferPercent;
    }
	
	public int readCurrentPosition() {
        if (isActive()) {
        	if (androidPlayer != null) {
        		return androidPlayer.getCurrentPosition();
        	} else if (softPlayer != null){
        		return softPlayer.getCurrentPosition();
        	}
        }
        return 0;
    }
	
	/**
	 * Only a positive value is cached. The first call after preparation queries the engine, say
	 * 180000, and later calls return that without querying. A non-positive result is stored but
	 * queried again next time, and while inactive the cache is reset to -1.
	 */
	public int readDuration() {
        if (!isActive()) {
        	duration = -1;
        	return duration;
        }

        if (duration > 0) {
            return duration;
        }
        
        if (androidPlayer != null) {
        	duration = androidPlayer.getDuration();
        } else if (softPlayer != null){
        	duration = softPlayer.getDuration();
        }
        return duration;
    }
    
    /**
     * clearTargetState is false when reopening or falling back, so a requested start survives the
     * switch. It is true from release2, which ends the session.
     */
    public final void releasePlayers(boolean clearTargetState) {
        if (androidPlayer != null) {
        	androidPlayer.setDisplay(null);
        	androidPlayer.reset();
        	androidPlayer.release();
        	androidPlayer = null;
        }
        if (softPlayer != null) {
        	softPlayer.setDisplay(null);
        	softPlayer.reset();
        	softPlayer.release();
        	softPlayer = null;
        }
        playerState = IDLE;
        if (clearTargetState) {
            targetState  = IDLE;
        }
    }
	
	public AudioMediaPlayer(Context context) {
		this.context = context;
	}


    @Override
    public long getPosition() {
        return readCurrentPosition();
    }

    @Override
    public long getDuration() {
        return readDuration();
    }

    public int getEngineType() { return engineType; }

    @Override
    public boolean isMuted() {
        return false;
    }

    @Override
    public void setThumbnail(Bitmap bitmap) {
    }

    /**
     * Takes effect on the next startPlayback; an engine that is already open is not switched.
     */
    public void setEngineType(int engType) {
        engineType = engType;
    }

    public void openPath(String path) {
        Uri uri = Uri.parse(path);
        openUri(uri);
    }

    public void openUri(Uri uri) {
        openUriWithParams(uri, null);
    }

    public void setUseMediaCodec2(boolean useMediaCodec) {
        this.useMediaCodec = useMediaCodec;
    }

    /**
     * pendingSeek is cleared so a seek meant for the previous content is not applied here.
     * targetState is kept, so if start was requested earlier, the new content starts once
     * prepared.
     */
    public void openUriWithParams(Uri uri, Map<String, String> headers) {
        dataSource = uri;
        this.headers = headers;
        pendingSeek = 0;
        startPlayback();
    }

    @Override
    public void setDataSource(String path) {
        openPath(path);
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
     * When active, the seek goes to the engine and pendingSeek is cleared; otherwise the position
     * is stored for the prepared listener. The long is narrowed to int, and the requested value is
     * returned either way.
     */
    @Override
    public long seekTo(long msec) {

        int toSeek = 0;
        if (isActive()) {
            if (androidPlayer != null) {
                androidPlayer.seekTo((int) msec);
            } else if (softPlayer != null) {
                softPlayer.seekTo((int) msec);
            }
        } else {
            toSeek = (int) msec;
        }

        pendingSeek = toSeek;
        return msec;
    }

    /**
     * targetState is set even when inactive, so a start issued before preparation is carried out
     * by the prepared listener.
     */
    @Override
    public void start() {

        if (isActive()) {
            if (androidPlayer != null) {
                androidPlayer.start();
            } else if (softPlayer != null){
                softPlayer.start();
            }
            playerState = PLAYING;
        }
        targetState = PLAYING;
    }

    /**
     * Unlike releasePlayers, this calls stop before release and skips reset. targetState is
     * cleared so no pending start survives, but pendingSeek is left as it was.
     */
    @Override
    public void stop() {
        if (androidPlayer != null) {
            androidPlayer.stop();
            androidPlayer.release();
            androidPlayer = null;
        }
        if (softPlayer != null) {
            softPlayer.stop();
            softPlayer.release();
            softPlayer = null;
        }
        playerState = IDLE;
        targetState = IDLE;
    }

    /**
     * playerState becomes PAUSED only if the engine was playing, but targetState always does, so a
     * pause during PREPARING cancels an earlier start request.
     */
    @Override
    public void pause() {

        if (isActive()) {
            if (androidPlayer != null) {
                if (androidPlayer.isPlaying()) {
                    androidPlayer.pause();
                    playerState = PAUSED;
                }
            } else if (softPlayer != null) {
                if (softPlayer.isPlaying()) {
                    softPlayer.pause();
                    playerState = PAUSED;
                }
            }
        }
        targetState = PAUSED;
    }
    
    /**
     * The value is stored before any engine call, so later opens use it even if no engine exists
     * or the engine call throws.
     */
    @Override
	public void setVolume(float volume) {
    	try {
    		this.volume = volume;
            if (androidPlayer != null) {
            	androidPlayer.setVolume(this.volume, this.volume);
            } else if (softPlayer != null) {
            	softPlayer.setVolume(this.volume, this.volume);
            }
    	} catch (Throwable t) {
    		
    	}
	}

	@Override
    public void release2() {
        releasePlayers(true);
    }

    /**
     * A null source returns without touching the current engines. Otherwise the old engines are
     * released with targetState kept before the new one opens.
     */
    public final void startPlayback() {

        if (dataSource == null) {
        	return;
        }

        // Ask the music app to pause before opening the content.
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        context.sendBroadcast(i);
        
        releasePlayers(false);
        if (engineType == ENGINE_TYPE_SOFTWARE) {
        	openSoftPlayer();
        } else {
        	openAndroidPlayer();
        }
    }

    public CompletionListener completionListener;
    public ErrorListener errorListener;
    public PreparedListener preparedListener;
}
