package com.ixtavik.cbox.module;

import android.util.Log;

/**
 * Media description of a channel: play type, url, tracks, metadata model and extFT flags.
 */
public class MediaChannelInfo implements Cloneable {
	public int channelPlayType;
	public String urlPath;
	public int extFT; // ext function support
	public VideoTrackInfo videoTrack = null;
	public AudioTrackInfo audioTrack = null;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Shallow copy, so tracks and the model stay shared with this object. It returns null after
	 * logging if cloning fails.
	 */
	public MediaChannelInfo cloneMySelf()
	{
		MediaChannelInfo mediaInfo = null;
		try {
			mediaInfo=(MediaChannelInfo)this.clone();
			if (mediaInfo == null){
				Log.i("MediaChannelInfo", "cloneMySelf: is null");
			}
		} catch (CloneNotSupportedException e) {
			Log.i("MediaChannelInfo", "cloneMySelf: "+e.getLocalizedMessage());
		}
		return mediaInfo;
	}
	/**
	 * @return the audioTrack
	 */
	public AudioTrackInfo getAudioTrack() {
		return audioTrack;
	}

	/**
	 * @return the channelPlayType
	 */
	public int getChannelPlayType() {
		return channelPlayType;
	}

	/**
	 * @return the extFT
	 */
	public int getExtFT() {
		return extFT;
	}

	/**
	 * @return the mediaModel
	 */
	public MediaModel getMediaModel() {
		return mediaModel;
	}

	/**
	 * @return the urlPath
	 */
	public String getUrlPath() {
		return urlPath;
	}

	/**
	 * @return the videoTrack
	 */
	public VideoTrackInfo getVideoTrack() {
		return videoTrack;
	}

	/**
	 * @return the supportUibc
	 */
	public boolean isSupportUibc() {
		return supportUibc;
	}

	/**
	 * @param audioTrack
	 *            the audioTrack to set
	 */
	public void setAudioTrack(AudioTrackInfo audioTrack) {
		this.audioTrack = audioTrack;
	}

	/**
	 * @param channelPlayType
	 *            the channelPlayType to set
	 */
	public void setChannelPlayType(int channelPlayType) {
		this.channelPlayType = channelPlayType;
	}

	/**
	 * @param extFT
	 *            the extFT to set
	 */
	public void setExtFT(int extFT) {
		this.extFT = extFT;
	}

	/**
	 * @param mediaModel
	 *            the mediaModel to set
	 */
	public void setMediaModel(MediaModel mediaModel) {
		this.mediaModel = mediaModel;
	}

	/**
	 * @param supportUibc
	 *            the supportUibc to set
	 */
	public void setSupportUibc(boolean supportUibc) {
		this.supportUibc = supportUibc;
	}

	/**
	 * @param urlPath
	 *            the urlPath to set
	 */
	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	/**
	 * @param videoTrack
	 *            the videoTrack to set
	 */
	public void setVideoTrack(VideoTrackInfo videoTrack) {
		this.videoTrack = videoTrack;
	}

	public MediaModel mediaModel;
	public boolean supportUibc = false;

	/**
	 * Only the play type is set here. url, tracks and model stay null, and extFT stays 0.
	 */
	public MediaChannelInfo(int channelPlayType) {
		this.channelPlayType = channelPlayType;
	}

	/**
	 * A null urlPath throws NullPointerException at indexOf.
	 */
	public MediaChannelInfo(String urlPath) {
		this.urlPath = urlPath;
		// mp3 urls get play type 7, everything else 0
		if (urlPath.indexOf(".mp3") > 0) {
			this.channelPlayType = 7;
		} else {
			this.channelPlayType = 0;
		}
		this.extFT = 0;
	}

	/**
	 * mediaModel and supportUibc are left out.
	 */
	@Override
	public String toString() {
		return "MediaChannelInfo [channelPlayType=" + channelPlayType
				+ ", urlPath=" + urlPath + ", videoTrack=" + videoTrack
				+ ", audioTrack=" + audioTrack + " extFT=" + extFT + "]";
	}

}// MediaChannelInfo
