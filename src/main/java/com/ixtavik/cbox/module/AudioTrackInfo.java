/*
 * Mutable value holder for one audio track's bit depth, sample rate, channel count, channel layout
 * and codec type, with a toString for logging.
 */
package com.ixtavik.cbox.module;

public class AudioTrackInfo implements Cloneable {
    public int bitDep;
    public int sampleRate;
    public int channels;
    public int channelLayOut;
    public int audioCodecType;

    /**
     * The chLayout argument is stored in channelLayOut, and all arguments are stored without range
     * checks.
     */
    public AudioTrackInfo(int bitDep, int sampleRate, int channels, int chLayout, int audioCodecType) {
        this.bitDep = bitDep;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.channelLayOut = chLayout;
        this.audioCodecType = audioCodecType;
    }

    public int getAudioCodecType() {
        return this.audioCodecType;
    }

    public void setAudioCodecType(int val) {
        this.audioCodecType = val;
    }

    public int getBitDep() {
        return bitDep;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getChannelLayOut() {
        return channelLayOut;
    }

    public void setBitDep(int bitDep) {
        this.bitDep = bitDep;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setChannelLayOut(int val) {
        this.channelLayOut = val;
    }

    /**
     * Implementing Cloneable lets Object.clone succeed. Every field is an int, so the copy's
     * fields change independently of the source's.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        // Prints all five fields, e.g. "AudioTrackInfo [bitDep=16, sampleRate=44100, channels=2,
        // ...]".
        return "AudioTrackInfo [bitDep=" + bitDep + ", sampleRate="
                + sampleRate + ", channels=" + channels + ", channelLayOut="+channelLayOut + ", audioCodecType=" + audioCodecType + "]";
    }
}
