/*
 * Routes cast events to one app-supplied CastCallback and forwards control calls to the native
 * bridge class app.nativebridge.CastBridge. Every caller shares two static hooks, callback and
 * dataProvider. Each event method checks its hook for null. When the hook is unset, the method
 * drops the event or returns a fixed default: null, false, true or 0. Methods without a hook check
 * pass their arguments straight to the native bridge and return its result unchanged. Assign the
 * hooks before events are expected, since an event that arrives while a hook is null is lost, not
 * queued.
 */
package com.velderex.receiver.cast;

import android.content.Context;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public class CastBridge {

	public static final int STATE_0 = 0;

	public static final int STATE_3 = 3;

	public static final int STATE_2 = 2;

	public static final int STATE_1= 1;

	/**
	 * The static methods below forward each event to one of these handlers. The handlers cover
	 * platform volume and mute, media shell apps, mirroring, and DMR media control.
	 */
	public interface CastCallback {
		void onCastPlatformSetVolume(long sessionId, float volume);

		void onCastPlatformSetMute(long sessionId, boolean mute);

		boolean onCastSupportMediaShell();

		void onCastMediaShellAppStop(long sessionId, String appId);

		void onCastMediaShellAppLaunched(long sessionId, String appId, String appGroup, String appUrl, String appName);

		void onCastMirrorAppLaunched(long sessionId, String singleton, String agent);

		void onCastMirrorAppStop(long sessionId);

		boolean onCastMirrorSessionAccept(long sessionId, String sdp, String token);

		void onCastMirrorSetVideoSize(long sessionId, int width, int height,
				int orientation);

		int onCastMirrorUseMediaCodec(long sessionId);

		String onCastGetCastConfig();

		void onCastPlatformInvalidSystemTime();

		void onCastDMRSetVolume(long sessionId, float volume);

		void onCastDMRSetMute(long sessionId, boolean mute);

		void onCastDMRMediaStop(long sessionId);

		void onCastDMRAppStop(long sessionId);

		void onCastDMRMediaLoad(long sessionId, String url, boolean start,
				double startTime);

		void onCastDMRMediaPause(long sessionId);

		void onCastDMRMediaPlay(long sessionId);

		void onCastDMRMediaSeek(long sessionId, double pos);

		void onCastDMRAppLaunched(long sessionId, String appId, String appName);

		double onCastDMRGetPosition(long sessionId);

		double onCastDMRGetDuration(long sessionId);
	}

	/**
	 * Optional second hook, read only by transformCastData and getProviderConfig; both return null
	 * while it is unset.
	 */
	public static interface CastDataProvider {
		byte[] transform(byte[] data);

		String getConfig();
	}

	/**
	 * Assigning a new handler replaces the previous one for every later call; there is no list of
	 * listeners.
	 */
	public static CastCallback callback;

	public static CastDataProvider dataProvider;

	public static String getCastConfig() {
		if (callback != null) {
			return callback.onCastGetCastConfig();
		} else {
			return null;
		}
	}

	/**
	 * Goes straight to the native bridge and does not consult the callback, unlike getCastConfig,
	 * which asks the app for its config.
	 */
	public static String buildCastConfig(boolean flag, boolean name) {
		String ret = app.nativebridge.CastBridge.ic(flag, name);
		return ret;
	}

	public static boolean supportsMediaShell() {
		if (callback != null) {
			return callback.onCastSupportMediaShell();
		} else {
			return false;
		}
	}

	public static void setPlatformVolume(long sessionId, float volume) {
		if (callback != null) {
			callback.onCastPlatformSetVolume(sessionId, volume);
		}
	}

	public static void setPlatformMute(long sessionId, boolean mute) {
		if (callback != null) {
			callback.onCastPlatformSetMute(sessionId, mute);
		}
	}

	/**
	 * appId and query fill the callback's singleton and agent parameters, in that order.
	 */
	public static void launchMirrorApp(long sessionId, String appId, String query) {
		if (callback != null) {
			callback.onCastMirrorAppLaunched(sessionId, appId, query);
		}
	}

	public static void stopMirrorApp(long sessionId) {
		if (callback != null) {
			callback.onCastMirrorAppStop(sessionId);
		}
	}

	/**
	 * With no callback set the session is accepted (true), unlike supportsMediaShell, which
	 * defaults to false; query fills the callback's token argument.
	 */
	public static boolean acceptMirrorSession(long sessionId, String sdp, String query) {
		if (callback != null) {
			return callback.onCastMirrorSessionAccept(sessionId, sdp, query);
		} else {
			return true;
		}
	}

	public static void setMirrorVideoSize(long sessionId, int width, int height,
			int orientation) {
		if (callback != null) {
			callback.onCastMirrorSetVideoSize(sessionId, width, height, orientation);
		}
	}

	public static int shouldUseMirrorMediaCodec(long sessionId) {
		if (callback != null) {
			return callback.onCastMirrorUseMediaCodec(sessionId);
		} else {
			return 0;
		}
	}

	public static void invalidateSystemTime() {
		if (callback != null) {
			callback.onCastPlatformInvalidSystemTime();
		}
	}

	public static void setDmrVolume(long sessionId, float volume) {
		if (callback != null) {
			callback.onCastDMRSetVolume(sessionId, volume);
		}
	}

	public static void setDmrMute(long sessionId, boolean mute) {
		if (callback != null) {
			callback.onCastDMRSetMute(sessionId, mute);
		}
	}

	public static void stopDmrMedia(long sessionId) {
		if (callback != null) {
			callback.onCastDMRMediaStop(sessionId);
		}
	}

	public static void stopDmrApp(long sessionId) {
		if (callback != null) {
			callback.onCastDMRAppStop(sessionId);
		}
	}

	/**
	 * play and pos reach the callback as its start and startTime arguments.
	 */
	public static void loadDmrMedia(long sessionId, String url, boolean play,
			double pos) {
		if (callback != null) {
			callback.onCastDMRMediaLoad(sessionId, url, play, pos);
		}
	}

	public static void pauseDmrMedia(long sessionId) {
		if (callback != null) {
			callback.onCastDMRMediaPause(sessionId);
		}
	}

	public static void playDmrMedia(long sessionId) {
		if (callback != null) {
			callback.onCastDMRMediaPlay(sessionId);
		}
	}

	public static void seekDmrMedia(long sessionId, double pos) {
		if (callback != null) {
			callback.onCastDMRMediaSeek(sessionId, pos);
		}
	}

	public static void setDebugMode(boolean debug) {
		app.nativebridge.CastBridge.j(debug);
	}

	public static void stopMediaShellApp(long sessionId, String appId) {
		if (callback != null) {
			callback.onCastMediaShellAppStop(sessionId, appId);
		}
	}

	public static void launchMediaShellApp(long sessionId, String appId,
			String appGroup, String appUrl, String appName) {
		if (callback != null) {
			callback.onCastMediaShellAppLaunched(sessionId, appId, appGroup, appUrl, appName);
		}
	}

	public static void launchDmrApp(long sessionId, String appId, String name) {
		if (callback != null) {
			callback.onCastDMRAppLaunched(sessionId, appId, name);
		}
	}

	/**
	 * Both DMR queries return 0 with no callback, so a caller cannot tell an unset handler from a
	 * real position or duration of 0.
	 */
	public static double getDmrPosition(long sessionId) {
		if (callback != null) {
			return callback.onCastDMRGetPosition(sessionId);
		} else {
			return 0;
		}
	}

	public static double getDmrDuration(long sessionId) {
		if (callback != null) {
			return callback.onCastDMRGetDuration(sessionId);
		} else {
			return 0;
		}
	}

	/**
	 * All six arguments go to the native bridge unchanged, and its int result is returned as is
	 * without being checked here.
	 */
	public static int startCastService(Context context, String appServiceId,
			String appServiceName, String accessPointId, int key, int mask) {
		return app.nativebridge.CastBridge.i(context, appServiceId,
				appServiceName, accessPointId, key, mask);
	}

	public static void shutdownCast() {
		app.nativebridge.CastBridge.k();
	}

	public static void setCastEnabled(boolean enable) {
		app.nativebridge.CastBridge.i(enable);
	}

	public static String getCastVersion() {
		return app.nativebridge.CastBridge.ii();
	}

	/**
	 * Builds a map from the native key/value list, read in pairs.
	 */
	public static Map<String, String> getCastParams() {
		// A fresh map is built on each call, so callers may modify the result without affecting
		// later calls.
		Map<String, String> ret = new HashMap<String, String>();
		String[] params = app.nativebridge.CastBridge.iii();
		// The bound length - 1 stops before a trailing unpaired entry. For a 5-element array, the
		// pairs (0,1) and (2,3) are stored and element 4 is skipped. An empty array gives a bound
		// of -1 and an empty map.
		for (int i = 0; i < (params.length -1); i += 2) {
			// A key that appears twice keeps the value from its later pair, since HashMap.put
			// replaces the earlier one.
			ret.put(params[i], params[i+1]);
		}
		return ret;
	}

	public static void getCastPorts(int[] ports) {
		app.nativebridge.CastBridge.i(ports);
	}

	public static String getCastInfo() {
		return app.nativebridge.CastBridge.i();
	}

	public static void closeSession(long sessionId) {
		app.nativebridge.CastBridge.j(sessionId);
	}

	public static void setSessionToken(long sessionId, String token) {
		app.nativebridge.CastBridge.j(sessionId, token);
	}

	public static void setSessionVolume(long sessionId, float volume) {
		app.nativebridge.CastBridge.i(sessionId, volume);
	}

	public static void setMirrorSurface(long sessionId, Surface surface) {
		app.nativebridge.CastBridge.i(sessionId, surface);
	}

	public static void sendCastMessage(long sessionId, int event, String data) {
		app.nativebridge.CastBridge.i(sessionId, event, data);
	}

	/**
	 * Returns whatever the provider produces; with no provider the result is null, not the input
	 * array.
	 */
	public static byte[] transformCastData(byte[] data) {
		if (dataProvider != null) {
			return dataProvider.transform(data);
		} else {
			return null;
		}
	}

	public static String getProviderConfig() {
		if (dataProvider != null) {
			return dataProvider.getConfig();
		} else {
			return null;
		}
	}
}
