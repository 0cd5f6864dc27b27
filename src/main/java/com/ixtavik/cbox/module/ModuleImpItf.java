/*
 * Base for the implementation a Module delegates to. Only reqMediaChannel and relMediaChannel must
 * be written; the other callbacks default to doing nothing, returning 0 or choosing the first
 * offered track.
 */
package com.ixtavik.cbox.module;

import java.util.Properties;

public abstract class ModuleImpItf {

	public VideoTrackInfo mediaNegotiation(VideoTrackInfo[] minfo, UserInfo userInfo) {
		if (minfo != null && minfo.length > 0) {
			return minfo[0];
		}
		return new VideoTrackInfo();
	}

	public void notifyCtrl(MediaChannel mediaChannel, int ctrlCode) {

	}

	public int notifyUpdateLicense(int eventCode) {
		return 0;
	}

	public int onDeviceConnect(final UserInfo deviceInfo) {
		return 0;
	}

	public void onDeviceDisConnect(String deviceID) {

	}

	public void onError(int errorCode) {

	}

	/**
	 * Forwards with an empty info string, so overriding the two-argument form covers both
	 * overloads.
	 */
	public void onEvent(final int eventCode) {
		onEvent(eventCode, "");
	}

	public void onEvent(final int eventCode, final String eventInfo) {

	}

	public void probeRenderAbility(Properties properties) {

	}

	public abstract void relMediaChannel(MediaChannel channel);

	public abstract MediaChannel reqMediaChannel(final MediaChannelInfo info, UserInfo userInfo);

	public void showPinCode(String pincode, String info) {

	}

	public void verifyPinCodeSuccess(String pincode) {

	}

}
