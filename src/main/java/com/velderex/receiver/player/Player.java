package com.velderex.receiver.player;

import android.graphics.Bitmap;

/**
 * Common contract for the receiver's players. AudioMediaPlayer measures positions in milliseconds
 * from its engine. ExternalMediaPlayer reports fixed values.
 */
public interface Player {
	public interface ErrorListener {
		/**
		 * AudioMediaPlayer passes its engine's what and extra codes. ExternalMediaPlayer passes
		 * -1, -1.
		 */
		void onError(Player player, int error, int extra);
	}

	public interface CompletionListener {
		/**
		 * Called when playback of one content is done.
		 * @param player
		 */
		void onCompletion(Player player);
	}

	public interface PreparedListener {
		/**
		 * Called when the player is ready to play.
		 * @param player is the media player that calls back onto the listener;
		 */
		void onPrepared(Player player);
	}

	/**
	 * Sets the data source to use.
	 *
	 * @param path is the path to the media.
	 */
	void setDataSource(String path);

	/**
	 * Starts playback.
	 */
	void start();

	/**
	 * Stops playback.
	 */
	void stop();

	/**
	 * Pauses playback.
	 */
	void pause();

	/**
	 * Returns the current position.
	 *
	 * @return long the current time position of the playing content.
	 */
	long getPosition();

	/**
	 * Returns the total time length of the media.
	 *
	 * @return long the total playable time length.
	 */
	long getDuration();

	/**
	 * Returns the buffering level in percent.
	 */
	int getBufferPercent();

	/**
	 * Both implementations shown always return false.
	 */
	boolean isMuted();

	/**
	 * Seeks the media player to the given position.
	 *
	 * @param pos the time to seek to.
	 *
	 * @return long the requested position.
	 */
	long seekTo(long pos);

	/**
	 * Sets the sound volume for this media player.
	 *
	 * @param volume the volume level.
	 */
	void setVolume(float volume);

	/**
	 * Releases the player and the resources it holds.
	 */
	void release2();

	void setCompletionListener(CompletionListener listener);

	void setErrorListener(ErrorListener listener);

	/**
	 * Each setter keeps one listener of its kind. A later call replaces the earlier one.
	 */
	void setPreparedListener(PreparedListener listener);

	/**
	 * Sets the thumbnail for this content.
	 *
	 * @param bitmap the image.
	 */
	void setThumbnail(Bitmap bitmap);
}
