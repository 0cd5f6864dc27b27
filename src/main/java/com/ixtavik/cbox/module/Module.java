/*
 * Abstract front for a module that forwards each callback to a pluggable ModuleImpItf set with
 * setImp. While imp is null, each call falls back locally: most void hooks do nothing, int hooks
 * return 0, reqMediaChannel returns null and mediaNegotiation picks a track itself. Subclasses
 * supply the module type number and name, and may keep any object in userDataObj.
 */
package com.ixtavik.cbox.module;

import com.ixtavik.cbox.util.Log;

import java.util.Properties;

public abstract class Module {

	abstract public int getModuleType();

	abstract public String getModuleTypeName();

	public ModuleImpItf imp = null;
	public Object userDataObj = null;

	public Object getUserDataObj() {
		return userDataObj;
	}

	// levels: 1,2 error; 3 warn; 4 info; 5 debug; others verbose
	public void logger(int level, String TAG, String msg) {
		switch (level) {
		case 1:
		case 2:
			Log.e(TAG, msg);
			break;
		case 3:
			Log.w(TAG, msg);
			break;
		case 4:
			Log.i(TAG, msg);
			break;
		case 5:
			Log.d(TAG, msg);
			break;
		default:
			Log.v(TAG, msg);
			break;
		}

		return;
	}

	/**
	 * Without imp, the first offered track wins, and a null or empty array yields a default
	 * VideoTrackInfo (1920x1080, codec type 1).
	 */
	public VideoTrackInfo mediaNegotiation(VideoTrackInfo[] minfo, UserInfo user) {
		if (imp != null) {
			return imp.mediaNegotiation(minfo, user);
		} else {
			if (minfo != null && minfo.length > 0) {
				return minfo[0];
			}
		}
		return new VideoTrackInfo();
	}

	public void notifyCtrl(MediaChannel mediaChannel, int ctrlCode) {
		if (imp != null) {
			imp.notifyCtrl(mediaChannel, ctrlCode);
		}
	}

	public int notifyUpdateLicense(int eventCode) {
		if (imp != null) {
			return imp.notifyUpdateLicense(eventCode);
		}
		return 0;
	}

	public int onDeviceConnect(UserInfo user) {
		if (imp != null) {
			return imp.onDeviceConnect(user);
		}
		return 0;
	}

	public void onDeviceDisConnect(String group) {
		if (imp != null) {
			imp.onDeviceDisConnect(group);
		}
		return;
	}

	public void onError(int code) {
		if (imp != null) {
			imp.onError(code);
		}
		return;
	}

	public void onEvent(int eventCode) {
		if (imp != null) {
			imp.onEvent(eventCode, "");
		}
		return;
	}

	public void onEvent(int code, String info) {
		if (imp != null) {
			imp.onEvent(code, info);
		}
		return;
	}

	public void onRelMediaChannel(MediaChannel channel) {
		return;
	}

	public void probeRenderAbility(Properties prop) {
		if (imp != null) {
			imp.probeRenderAbility(prop);
		}
	}

	/**
	 * onRelMediaChannel runs after imp is told, and also when imp is null, so subclasses get the
	 * release hook in every case.
	 */
	public void relMediaChannel(MediaChannel channel) {
		if (imp != null) {
			imp.relMediaChannel(channel);
		}
		onRelMediaChannel(channel);
	}

	/**
	 * Passes a fresh default UserInfo, so the channel's ip prop becomes 0.0.0.0.
	 */
	public MediaChannel reqMediaChannel(MediaChannelInfo info) {
		return reqMediaChannel(info, new UserInfo());
	}

	public MediaChannel reqMediaChannel(MediaChannelInfo info, UserInfo user) {
		MediaChannel mediaChannel = null;
		if (imp != null) {
			mediaChannel = imp.reqMediaChannel(info, user);
			// Tags the channel with its requester; a user whose ip is null would make the
			// Hashtable inside setProp throw.
			if (mediaChannel != null && user != null) {
				mediaChannel.setProp("user", user);
				mediaChannel.setProp("ip", user.ip);
			}
		}

		return mediaChannel;
	}

	public void setImp(ModuleImpItf imp) {
		this.imp = imp;
	}

	public void setUserDataObj(Object userDataObj) {
		this.userDataObj = userDataObj;
	}

	public void showPinCode(String pincode, String info) {
		if (imp != null) {
			imp.showPinCode(pincode, info);
		}
		return;
	}

	public void verifyPinCodeSuccess(String pincode) {
		if (imp != null) {
			imp.verifyPinCodeSuccess(pincode);
		}
		return;
	}
}
