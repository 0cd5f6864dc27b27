/*
 * Carries four float readings for a media stream: a bitrate in kbps and a loss rate, each as a
 * current-round value and an overall value. It is a plain mutable holder.
 * MediaChannel.onMediaStatistics receives one instance for the latest reading and one for the
 * previous reading.
 */
package com.ixtavik.cbox.module;

public class MediaStatistics {

	public float bitrateKbpsCurRound;
	public float bitrateKbps;
	public float lostRateCurRound;
	public float lostRate;

	/**
	 * Arguments follow the field order, with current-round bitrate first and overall loss rate
	 * last.
	 */
	public MediaStatistics(float bitrateKbpsCurRound, float bitrateKbps,
			float lostRateCurRound, float lostRate) {
		this.bitrateKbpsCurRound = bitrateKbpsCurRound;
		this.bitrateKbps = bitrateKbps;
		this.lostRateCurRound = lostRateCurRound;
		this.lostRate = lostRate;
	}

	public float getBitrateKbps() {
		return bitrateKbps;
	}

	public float getBitrateKbpsCurRound() {
		return bitrateKbpsCurRound;
	}

	public float getLostRate() {
		return lostRate;
	}

	public float getLostRateCurRound() {
		return lostRateCurRound;
	}

	public void setBitrateKbps(float bitrateKbps) {
		this.bitrateKbps = bitrateKbps;
	}

	public void setBitrateKbpsCurRound(float bitrateKbpsCurRound) {
		this.bitrateKbpsCurRound = bitrateKbpsCurRound;
	}

	public void setLostRate(float lostRate) {
		this.lostRate = lostRate;
	}

	public void setLostRateCurRound(float lostRateCurRound) {
		this.lostRateCurRound = lostRateCurRound;
	}

	@Override
	public String toString() {
		return "MediaStatistics{" +
				"bitrateKbpsCurRound=" + bitrateKbpsCurRound +
				", bitrateKbps=" + bitrateKbps +
				", lostRateCurRound=" + lostRateCurRound +
				", lostRate=" + lostRate +
				'}';
	}
}
