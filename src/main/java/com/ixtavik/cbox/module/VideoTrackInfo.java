/*
 * Holds one video track's parameters: size, clock rate, codec type, bitrate and frame rate. The
 * three constructors differ in which fields they leave at defaults. Module and ModuleImpItf hand
 * out a no-argument instance when no track is offered.
 */
package com.ixtavik.cbox.module;

public class VideoTrackInfo implements Cloneable {
	public int width;
	public int height;
	public int sampleRate;
	public int videoCodecType;
	public int bitrate;
	public int frameRate;

	/**
	 * Makes a field-by-field copy; because every field is an int, the copy shares nothing with the
	 * original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public int getBitrate() {
		return bitrate;
	}

	public int getFrameRate() {
		return frameRate;
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * @return the sampleRate
	 */
	public int getSampleRate() {
		return sampleRate;
	}

	/**
	 * @return the videoCodecType
	 */
	public int getVideoCodecType() {
		return videoCodecType;
	}

	/**
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}

	/**
	 * @param height
	 *            the height to set
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * @param sampleRate
	 *            the sampleRate to set
	 */
	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	/**
	 * @param videoCodecType
	 *            the videoCodecType to set
	 */
	public void setVideoCodecType(int videoCodecType) {
		this.videoCodecType = videoCodecType;
	}

	/**
	 * @param width
	 *            the width to set
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public String toString() {
		// bitrate and frameRate are left out of the text.
		return "VideoTrackInfo [width=" + width + ", height=" + height
				+ ", sampleRate=" + sampleRate + ", videoCodecType="
				+ videoCodecType + "]";
	}

	/**
	 * sampleRate is always set to 90000 here, whatever the other arguments are.
	 */
	public VideoTrackInfo(int width, int height, int videoCodecType,
			int frameRate, int bitrate) {
		this.width = width;
		this.height = height;
		sampleRate = 90000;
		this.videoCodecType = videoCodecType;
		this.frameRate = frameRate;
		this.bitrate = bitrate;
	}

	/**
	 * Negotiation returns these values when no candidate track exists.
	 */
	public VideoTrackInfo() {
		this.width = 1920;
		this.height = 1080;
		this.sampleRate = 90000;
		this.videoCodecType = 1;
		this.bitrate = 2000;
		this.frameRate = 15;
	}

	/**
	 * bitrate and frameRate are not assigned, so they stay 0.
	 */
	public VideoTrackInfo(int width, int height, int sampleRate, int videoCodecType) {
		this.width = width;
		this.height = height;
		this.sampleRate = sampleRate;
		this.videoCodecType = videoCodecType;
	}
}
