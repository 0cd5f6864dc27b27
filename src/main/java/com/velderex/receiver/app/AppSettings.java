/*
 * Persists and reads the receiver's user settings in the app's default SharedPreferences, covering
 * screen, recording, AirPlay, DLNA server and renderer, Chromecast and start-up options. Each
 * setter opens an editor, writes one key and calls apply. Each getter reads that key with a fixed
 * or computed default. Numeric choices such as resolution, orientation, overscan, playback player
 * and audio latency are stored as strings and parsed on read. Device identifiers are created as
 * random UUIDs on first read and reused afterwards, while license-related values go through
 * licenseChecker, with every write followed by licenseChecker.a().
 */
package com.velderex.receiver.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.android.vending.licensing.a_2;
import com.google.android.vending.licensing.k;
import com.velderex.receiver.airplay.AirPlayBridge;
import com.velderex.receiver.api.DeviceFeatures;

import app.log.NetUtils;

import org.cybergarage.util.FileUtil;
import org.cybergarage.util.MacAddressUtil;

import java.io.File;
import java.net.InetAddress;
import java.util.UUID;

/**
 * An instance holds only the context, the preferences handle and the license checker.
 * getDefaultSharedPreferences returns one shared store per app, so separate instances built from
 * the same context see each other's writes.
 */
public class AppSettings {
	
	//Screen Settings//
	public static final String AIRPLAY_OVERSCANNED_KEY = "airplay_setting_overscanned";
	/**
	 * Stored values are the RESOLUTION_* indices written as strings. The same index selects the
	 * row of RESOLUTIONS in readResolution, so the constants and the table rows must stay in the
	 * same order.
	 */
	public static final String RESOLUTION_KEY = "airmirror_setting_resolution_v3";
	public static final int RESOLUTION_AUTO      = 0;
	public static final int RESOLUTION_320X480   = 1;
	public static final int RESOLUTION_640X960   = 2;
	public static final int RESOLUTION_640X1136  = 3;
	public static final int RESOLUTION_1024X576  = 4;
	public static final int RESOLUTION_1024X768  = 5;
	public static final int RESOLUTION_1280X720  = 6;
	public static final int RESOLUTION_1920X1080 = 7;
	public static final int RESOLUTION_2048X1536 = 8;
	
	/**
	 * Stored as a string, and getOrientation falls back to ORIENTATION_1 when the key is unset or
	 * unparsable.
	 */
	public static final String ORIENTATION_KEY = "airmirror_setting_orientation_v3";
	public static final int ORIENTATION_0 = 0;
	public static final int ORIENTATION_1 = 1;
	public static final int ORIENTATION_2 = 2;
	
	//Record Settings//
	public static final String RECORD_KEY = "airmirror_setting_record";
	public static final String RECORD_AUDIO_KEY = "airmirror_setting_record_audio";
	public static final String RECORD_PATH_KEY = "airmirror_setting_record_path";
	
	/**
	 * getters for these three keys default to true for MediaCodec, false for FPS display, and
	 * isTextureViewDefault() for TextureView.
	 */
	public static final String USE_MEDIACODEC_KEY = "airmirror_setting_use_mediacodec";
	public static final String USE_TEXTUREVIEW_KEY = "airmirror_setting_use_textureview";
	public static final String SHOW_FPS_KEY = "airmirror_setting_show_fps";
	
	//For AirTunes Default//
	public static final String AIRTUNES_AUDIO_LATENCY_KEY = "airtunes_setting_audio_latency";
	
	public static final String SELECTED_RENDERER_KEY = "dlna_selected_renderer";
	public static final String SELECTED_SERVER_KEY = "dlna_selected_server";
	public static final String IGNORE_VERSION_KEY = "dlna_ignore_version";
	public static final String LICENSE_EX_KEY = "velderex_license_ex";
	
	public static final int PORT_4320 = 4320;
	public static final String DLNA_VERSION_KEY = "dlna_setting_version";
	public static final int PORT_4321 = 4321;
	public static final String IMAGE_SHARE_ENABLE_KEY = "dlna_image_share_enable";
	public static final String VIDEO_SHARE_ENABLE_KEY = "dlna_video_share_enable";
	public static final String AUDIO_SHARE_ENABLE_KEY = "dlna_audio_share_enable";
	public static final String SERVER_ENABLE_KEY = "dlna_server_enable";
	public static final String SERVER_FRIENDLY_NAME_KEY = "dlna_server_friendlyname";
	public static final String SERVER_UDN_KEY = "dlna_server_udn";
	public static final String RENDERER_ENABLE_KEY = "dlna_renderer_enable";
	public static final String RENDERER_FRIENDLY_NAME_KEY = "dlna_renderer_friendlyname";
	public static final String RENDERER_UDN_KEY = "dlna_renderer_udn";
	public static final String CHROMECAST_ENABLE_KEY = "dlna_chromecast_enable";
	public static final String CHROMECAST_FRIENDLY_NAME_KEY = "dlna_chromecast_friendlyname";
	public static final String IMAGE_DIRECTORY = "ImageDirectory";
	public static final String CHROMECAST_DIAL_UDN_KEY = "dlna_chromecast_dial_udn";
	public static final String VIDEO_DIRECTORY = "VideoDirectory";
	public static final String PLAYBACK_PLAYER_KEY = "dlna_setting_playback_player";
	public static final String AUDIO_DIRECTORY = "AudioDirectory";
	
	public static final String AUTO_START_KEY = "airreceiver_automatically_start";
	public static final String HIDE_NOTIFICATION_KEY = "airreceiver_hide_notification";
	public static final String AIRTUNES_HIDE_UI_KEY = "airreceiver_airtunes_hide_ui";
	public static final String INSTALL_EVENT_SENT_KEY = "airreceiver_install_event_sent";
	public static final String FIRST_TIME_RUN_KEY = "airreceiver_first_time_run";
	public static final String HORIZONTAL_OVERSCAN_KEY = "airreceiver_horizontal_overscan_v3";
	public static final String VERTICAL_OVERSCAN_KEY = "airreceiver_vertical_overscan_v3";
	public static final String MAC_ADDRESS_KEY = "airreceiver_mac_address";
	
	/**
	 * Rows are {width, height} pairs indexed by the RESOLUTION_* constants; for example index 7
	 * yields 1920 by 1080. Row 0 is never copied, because RESOLUTION_AUTO takes the screen-size
	 * branch in readResolution.
	 */
	public static final int[][] RESOLUTIONS = new int[][]{
		new int[]{0,0},
		new int[]{320,480},
		new int[]{640,960},
		new int[]{640,1136},
		new int[]{1024,576},
		new int[]{1024,768},
		new int[]{1280,720},
		new int[]{1920,1080},
		new int[]{2048,1536},
	};
	
	
	public static final byte[] LICENSE_SALT = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public final Context context;
	public final SharedPreferences preferences;
	/**
	 * Built once in the constructor. The bomb time, OEM license and LICENSE_EX_KEY counter are
	 * read and written through it rather than through the editor.
	 */
	public final k licenseChecker;
	/**
	 * The checker is given the same preferences instance, plus an a_2 built from LICENSE_SALT, the
	 * package name and the ANDROID_ID read from Settings.Secure.
	 */
	public AppSettings(Context context) {
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		final String deviceId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		final a_2 obfuscator = new a_2(LICENSE_SALT, context.getPackageName(),deviceId);
		licenseChecker = new k(preferences, obfuscator);
	}
	
	/**
	 * Stored as a string by setAirplaySecMode. Any read or parse failure yields 0, which equals
	 * SEC_MODE_0.
	 */
	public int getAirplaySecMode() {
		try {
			return Integer.parseInt(preferences.getString(AIRPLAY_SEC_MODE_KEY,"0"));
		}catch (Throwable e) {
			return 0;
		}
	}

	/**
	 * The AirPlay flag and service mode passed to the receiver; nothing stores them, so they read 0.
	 */
	public int getAirplayFlag() {
		return preferences.getInt(AIRPLAY_FLAG_KEY, 0);
	}

	public int getServiceMode() {
		return preferences.getInt(AIRPLAY_SERVICE_MODE_KEY, 0);
	}

	/**
	 * The literal key equals AUTO_START_KEY; isAutoStart uses the same literal, so a key change
	 * must touch the constant and both methods.
	 */
	public void setAutoStart(boolean value) {
		final String key = "airreceiver_automatically_start";
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}
	
	public void setFirstTimeRun(boolean value) {
		final String key = "airreceiver_first_time_run";
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}
	
	/**
	 * Defaults to true, so a fresh install reports a first run until setFirstTimeRun(false) is
	 * called.
	 */
	public boolean isFirstTimeRun() {
		return preferences.getBoolean("airreceiver_first_time_run", true);
	}
	
	
	public void setInstallEventSent(boolean value) {
		final String key = "airreceiver_install_event_sent";
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}
	
	public void setAirtunesHideUi(boolean value) {
		final String key = "airreceiver_airtunes_hide_ui";
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}
	
	public void setServerEnable(boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SERVER_ENABLE_KEY, value);
		editor.apply();
	}
	
	public void setRendererEnable(boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(RENDERER_ENABLE_KEY, value);
		editor.apply();
	}
	
	/**
	 * An unset name falls back to getDefaultDeviceName(), which is recomputed on each call and may
	 * change with the local IP on OEM builds, since it is never saved here.
	 */
	public String getRendererFriendlyName() {
		return preferences.getString(RENDERER_FRIENDLY_NAME_KEY, getDefaultDeviceName());
	}
	
	public void setRendererFriendlyName(String name) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(RENDERER_FRIENDLY_NAME_KEY,name);
		editor.apply();
	}
	
	/**
	 * The first call creates a random UUID and persists it. Later calls return the same value
	 * until setRendererUdn replaces it. apply updates the in-memory store at once, so an immediate
	 * second read already sees the new value.
	 */
	public String getRendererUdn() {
		String udn = preferences.getString(RENDERER_UDN_KEY, null);
		if(udn==null) {
			//We need to save it;
			SharedPreferences.Editor editor = preferences.edit();
			udn = UUID.randomUUID().toString(); 
			editor.putString(RENDERER_UDN_KEY, udn);
			editor.apply();
		
		}
		
		return udn;
	}
	
	public void setRendererUdn(String udn) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(RENDERER_UDN_KEY,udn);
		editor.apply();
	}
	public void setChromecastEnable(boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(CHROMECAST_ENABLE_KEY, value);
		editor.apply();
	}
	
	public void setVideoShare(boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(VIDEO_SHARE_ENABLE_KEY, value);
		editor.apply();
	}
	
	public void setAudioShare(boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(AUDIO_SHARE_ENABLE_KEY, value);
		editor.apply();
	}
	
	public void setImageShare(boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(IMAGE_SHARE_ENABLE_KEY, value);
		editor.apply();
	}
	
	public String getChromecastFriendlyName() {
		return preferences.getString(CHROMECAST_FRIENDLY_NAME_KEY, getDefaultDeviceName());
	}
	
	public void setSelectedServer(String server) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SELECTED_SERVER_KEY,server);
		editor.apply();
	}
	
	public void setSelectedRenderer(String renderer) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SELECTED_RENDERER_KEY,renderer);
		editor.apply();
	}
	
public void setIgnoreVersion(int version) {
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(IGNORE_VERSION_KEY,version);
		editor.apply();
	}
	
	
	
	public void setChromecastFriendlyName(String name) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(CHROMECAST_FRIENDLY_NAME_KEY,name);
		editor.apply();
	}
	
	
	
	public String getSelectedRenderer() {
		return preferences.getString(SELECTED_RENDERER_KEY, null);
	}
	
	public String getSelectedServer() {
		return preferences.getString(SELECTED_SERVER_KEY, null);
	}
	
	/**
	 * Same lazy create-and-persist pattern as getRendererUdn, under its own key, so the DIAL UDN
	 * differs from the renderer and server UDNs.
	 */
	public String getChromecastDialUdn() {
		String uuid = preferences.getString(CHROMECAST_DIAL_UDN_KEY, null);
		if(uuid==null) {
			SharedPreferences.Editor editor = preferences.edit();
			uuid = UUID.randomUUID().toString();
			editor.putString(CHROMECAST_DIAL_UDN_KEY,uuid);
			editor.apply();
		}
		
		return uuid;
	}
	
	public void setChromecastDialUdn(String uuid) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(CHROMECAST_DIAL_UDN_KEY,uuid);
		editor.apply();
	}
	
	/**
	 * Written as a string, so getPlaybackPlayer's parse succeeds for any value stored through this
	 * setter.
	 */
	public void setPlaybackPlayer(int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PLAYBACK_PLAYER_KEY,String.valueOf(value));
		editor.apply();
	}
	
	
	
	/**
	 * Unlike the overscan and orientation getters, there is no catch here: a non-numeric stored
	 * string makes Integer.parseInt throw NumberFormatException to the caller.
	 */
	public int getPlaybackPlayer() {
		return Integer.parseInt(preferences.getString(PLAYBACK_PLAYER_KEY, "0"));
	}
	
	public String getServerFriendlyName() {
		return preferences.getString(SERVER_FRIENDLY_NAME_KEY, getDefaultDeviceName());
	}
	
	public void setServerFriendlyName(String name) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SERVER_FRIENDLY_NAME_KEY,name);
		editor.apply();
	}
	
	/**
	 * Lazily assigned and persisted like getRendererUdn, with a separate UUID for the media
	 * server.
	 */
	public String getServerUdn() {
		String udn = preferences.getString(SERVER_UDN_KEY, null);
		if(udn==null) {
			//We need to save it;
			SharedPreferences.Editor editor = preferences.edit();
			udn = UUID.randomUUID().toString(); 
			editor.putString(SERVER_UDN_KEY, udn);
			editor.apply();
		
		}
		
		return udn;
	}
	
	public int getIgnoreVersion() {
		return preferences.getInt(IGNORE_VERSION_KEY, 0);
		
	}
	public void setServerUdn(String udn) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SERVER_UDN_KEY,udn);
		editor.apply();
	}
	
	/**
	 * The server defaults to off. The renderer, Chromecast and all three share flags default to
	 * on.
	 */
	public boolean isServerEnable() {
		return preferences.getBoolean(SERVER_ENABLE_KEY, false);
	}
	
	public boolean isRendererEnable() {
		return preferences.getBoolean(RENDERER_ENABLE_KEY, true);
	}
	
	public boolean isChromecastEnable() {
		return preferences.getBoolean(CHROMECAST_ENABLE_KEY, true);
	}
	public boolean isVideoShare() {
		return preferences.getBoolean(VIDEO_SHARE_ENABLE_KEY, true);
	}
	public boolean isAudioShare() {
		return preferences.getBoolean(AUDIO_SHARE_ENABLE_KEY, true);
	}
	public boolean isImageShare() {
		return preferences.getBoolean(IMAGE_SHARE_ENABLE_KEY, true);
	}
	
	/**
	 * Defaults to true, so auto start is on until explicitly disabled.
	 */
	public boolean isAutoStart() {
		final String key = "airreceiver_automatically_start";
		return preferences.getBoolean(key, true);
	}


	public boolean isAirtunesHideUi() {
		final String key = "airreceiver_airtunes_hide_ui";
		return preferences.getBoolean(key, false);
	}

	public boolean isInstallEventSent() {
		final String key = "airreceiver_install_event_sent";
		return preferences.getBoolean(key, false);
	}
	
	public boolean isHideNotification() {
		final String key = "airreceiver_hide_notification";
		return preferences.getBoolean(key, false);
	}

	public void setHideNotification(boolean value) {
		final String key = "airreceiver_hide_notification";
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}


	/**
	 * Parsed from a string; an unset key reads "0" and any unparsable value also gives 0.
	 */
	public int getHorizontalOverscan() {
		final String key = "airreceiver_horizontal_overscan_v3";
		final String defaultValue = "" + 0;
		String horizontalOverscan = preferences.getString(key, defaultValue);

		int result;
		try {
			result = Integer.parseInt(horizontalOverscan);
		} catch (Throwable ignored) {
			result = 0;
		}

		return result;
	}

	public void setHorizontalOverscan(int value) {
		final String key = "airreceiver_horizontal_overscan_v3";
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, String.valueOf(value));
		editor.apply();
	}

	public boolean isUseMediacodec() {
		return preferences.getBoolean(USE_MEDIACODEC_KEY, true);
	}
	
	public void setUseMediacodec(boolean value) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(USE_MEDIACODEC_KEY, value);
		editor.apply();
	}
	
	public boolean isShowFps() {
		return preferences.getBoolean(SHOW_FPS_KEY, false);
	}
	
	/**
	 * Queries the maximum resolution into a two-element array but returns false in every case, so
	 * isUseTextureView defaults to false when the key is unset.
	 */
	public final boolean isTextureViewDefault() {
		final int[] metric = new int[2];
		DeviceFeatures.queryMaxResolution(metric);
		Math.min(metric[0],metric[1]);
		return false;
	}
	
	/**
	 * The default argument is evaluated on every call, so DeviceFeatures.queryMaxResolution runs
	 * even when the key is already stored.
	 */
	public boolean isUseTextureView() {
		return preferences.getBoolean(USE_TEXTUREVIEW_KEY, isTextureViewDefault());
	}
	
	public void setShowFps(boolean value) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SHOW_FPS_KEY, value);
		editor.apply();
	}
	
	public void setUseTextureView(boolean value) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(USE_TEXTUREVIEW_KEY, value);
		editor.apply();
	}

	public int getVerticalOverscan() {
		final String key = "airreceiver_vertical_overscan_v3";
		final String defaultValue = "" + 0;
		String verticalOverscan = preferences.getString(key, defaultValue);

		int result;
		try {
			result = Integer.parseInt(verticalOverscan);
		} catch (Throwable ignored) {
			result = 0;
		}

		return result;
	}

	public void setVerticalOverscan(int value) {
		final String key = "airreceiver_vertical_overscan_v3";
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, String.valueOf(value));
		editor.apply();
	}

	public void setOrientation(int value) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(ORIENTATION_KEY, String.valueOf(value));
		editor.apply();
	}
	
	/**
	 * Unset or unparsable values give 1 (ORIENTATION_1); for example a stored "2" returns 2.
	 */
	public int getOrientation() {
		final String result = preferences.getString(ORIENTATION_KEY, "1");
		try {
			return Integer.parseInt(result);
		}catch (Throwable ignored) {
			return 1;
		}
		
		
	}
	
	
	
	public void setResolution(int value) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(RESOLUTION_KEY, String.valueOf(value));
		editor.apply();
	}
	
	/**
	 * An unset key reads "7", which is RESOLUTION_1920X1080. A non-numeric value throws, because
	 * there is no catch.
	 */
	public int getResolution() {
		String resolution =  preferences.getString(RESOLUTION_KEY, "7");
		return Integer.parseInt(resolution);
	}
	
	/**
	 * Fills a caller-supplied array of at least two ints with width then height. AUTO asks
	 * DeviceFeatures for the real screen size. Any other value indexes RESOLUTIONS directly, so a
	 * stored number outside 0 to 8 throws ArrayIndexOutOfBoundsException. For example, a stored 4
	 * sets metric to {1024, 576}.
	 */
	public void readResolution(int[] metric) {
		int resolution = getResolution();
		if(resolution==RESOLUTION_AUTO){
			DeviceFeatures.getScreenSize(context,metric);
		}
		else {
			int[] data = RESOLUTIONS[resolution];
			metric[0] = data[0];
			metric[1] = data[1];
		}
	}
	
	
	
	public void setRecordPath(String path) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(RECORD_PATH_KEY,path);
		editor.apply();
	}
	
	/**
	 * The default is the "airplay" folder under the external storage root, computed on each call.
	 * A stored path replaces it entirely.
	 */
	public String getRecordPath() {
		String defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + "airplay";
		return preferences.getString(RECORD_PATH_KEY, defaultPath);
	}
	
	public void setRecord(boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(RECORD_KEY,value);
		editor.apply();
	}
	
	public boolean isRecord() {
		
		return preferences.getBoolean(RECORD_KEY,false);
	}
	
	public boolean isRecordAudio() {
		return preferences.getBoolean(RECORD_AUDIO_KEY, false);
	}
	
	
	
	public void setRecordAudio(boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(RECORD_AUDIO_KEY,value);
		editor.apply();
	}

	/**
	 * Returns null until setMacAddress stores a value; callers must handle null.
	 */
	public String getMacAddress() {
		final String key = "airreceiver_mac_address";
		return preferences.getString(key, null);
	}

	public void setMacAddress(String value) {
		final String key = "airreceiver_mac_address";
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.apply();
	}

	public String getAirplayDeviceName() {
		return preferences.getString(AIRPLAY_DEVICE_NAME_KEY, getDefaultDeviceName());
	}

	public void setAirplayDeviceName(String value) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(AIRPLAY_DEVICE_NAME_KEY, value);
		editor.apply();
	}

	/**
	 * Defaults to the empty string rather than null.
	 */
	public String getAirplayPassword() {
		return preferences.getString(AIRPLAY_PASSWORD_KEY, "");
	}
	
	public void setAirplaySecMode(int setAirplaySecMode) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(AIRPLAY_SEC_MODE_KEY,String.valueOf(setAirplaySecMode));
		editor.apply();
	}

	public void setAirplayPassword(String value) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(AIRPLAY_PASSWORD_KEY, value);
		editor.apply();
	}

	public boolean isAirplayEnable() {
		return preferences.getBoolean(AIRPLAY_ENABLE_KEY, true);
	}

	public void setAirplayEnable(boolean value) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(AIRPLAY_ENABLE_KEY, value);
		editor.apply();
	}
	
	/**
	 * Reads through licenseChecker with 0L passed as the fallback, not through preferences
	 * directly.
	 */
	public long getBombTime() {
		return licenseChecker.a(BOMB_TIME_KEY, 0L);
		
	}
	
	/**
	 * Each write through licenseChecker.b is followed by licenseChecker.a(). setOemLicense and
	 * recordLicenseCheck keep the same order.
	 */
	public void setBombTime(long time) {
		licenseChecker.b(BOMB_TIME_KEY, time);
		licenseChecker.a();
	}

	public boolean isAirplayOverscanned() {
		return preferences.getBoolean(AIRPLAY_OVERSCANNED_KEY, false);
	}

	public void setAirplayOverscanned(boolean value) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(AIRPLAY_OVERSCANNED_KEY, value);
		editor.apply();
	}

	/**
	 * The default inverts OemConfig.allowsNewConnections(), so builds that allow new connections
	 * start unblocked. A stored value overrides the default either way.
	 */
	public boolean isBlockNewConnection() {
		final boolean defaultValue = !OemConfig.allowsNewConnections();
		return preferences.getBoolean(AIRPLAY_BLOCK_NEW_CONNECTION_KEY, defaultValue);
	}

	public void setBlockNewConnection(boolean value) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(AIRPLAY_BLOCK_NEW_CONNECTION_KEY, value);
		editor.apply();
	}

	/**
	 * The default comes from AirPlayBridge.getAudioLatency(). If the stored string does not parse,
	 * the same bridge value is returned again instead of 0.
	 */
	public int getAudioLatency() {
		final String defaultValue = "" + AirPlayBridge.getAudioLatency();
		String audioLatency = preferences.getString(AIRTUNES_AUDIO_LATENCY_KEY, defaultValue);

		try {
			return Integer.parseInt(audioLatency);
		} catch (Throwable ignored) {
		}

		return AirPlayBridge.getAudioLatency();
	}

	public void setAudioLatency(int value) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(AIRTUNES_AUDIO_LATENCY_KEY, String.valueOf(value));
		editor.apply();
	}
	
	/**
	 * Chooses a name in three tiers: a file override for three specific models, an IP-suffixed
	 * model name for OEM builds, and otherwise "AirReceiver(model)".
	 */
	public final String getDefaultDeviceName() {
	
		String model = Build.MODEL;
		// For these models, the contents of airplay.txt in external storage become the name when
		// non-empty. A missing or unreadable file, or any other error, falls through to the rules
		// below.
		if(model.equals("A23") ||model.equals("MBX reference board (stvmx)") || model.equals("XS")) {
			try {
				File file = new File(Environment.getExternalStorageDirectory(),"airplay.txt");
				String name = new String(FileUtil.load(file));
				if(!name.isEmpty()) {
					return name;
				}
			}catch (Throwable ignored) {
				
			}
		}
		
		if (OemConfig.isOEM()) {
			final InetAddress address = NetUtils.getLocalAddress();
			String ip = address != null ? address.getHostAddress() : null;
			final String name;
			
			if (ip != null && ip.lastIndexOf('.') != -1) {
				final int i = ip.lastIndexOf('.');
				name = Build.MODEL + "-" + ip.substring(i + 1);
			} else {
				name = Build.MODEL + "-" + "000";
			}
			
			return MacAddressUtil.cleanName(name);
		} else {
			// Only the model part is passed through cleanName; the "AirReceiver(" prefix and ")"
			// are added afterwards.
			final String model1 = MacAddressUtil.cleanName(Build.MODEL);
			return "AirReceiver" + "(" + model1 + ")";
		}
	}
	
	public static final boolean FLAG_DEFAULT_A = false;
	public static final boolean FLAG_DEFAULT_B = false;
	public static final long DELAY_1S_MS = 1000;
	public static final long DELAY_7S_ALT_MS = 7000;
	public static final long DELAY_7S_MS = 7000;
	public static final long DELAY_10S_MS = 10000;
	
	/**
	 * getAirplaySecMode's fallback of 0 equals SEC_MODE_0.
	 */
	public static final int SEC_MODE_0 = 0;
	public static final int SEC_MODE_1 = 1;
	public static final int SEC_MODE_2 = 2;
	public static final int SEC_MODE_3 = 3;
	
	/**
	 * These keys are declared below the methods that use them; static final fields are visible
	 * across the class regardless of their textual position.
	 */
	public static final String AIRPLAY_ENABLE_KEY = "airplay_setting_enable";
	public static final String AIRPLAY_BLOCK_NEW_CONNECTION_KEY = "airplay_setting_block_new_connection";
	public static final String AIRPLAY_DEVICE_NAME_KEY = "airplay_setting_device_name";
	public static final String AIRPLAY_PASSWORD_KEY = "airplay_setting_password";
	public static final String AIRPLAY_SEC_MODE_KEY = "airplay_setting_sec_mode";
	public static final String AIRPLAY_FLAG_KEY = "airplay_setting_flag";
	public static final String AIRPLAY_SERVICE_MODE_KEY = "airplay_setting_service_mode";
	
	public static final String BOMB_TIME_KEY = "bomb_settings_time_key";

	public static final String OEM_LICENSE_KEY="oem_license";
	
	
	
	/**
	 * Read through licenseChecker with 0 passed as the fallback.
	 */
	public int getOemLicense() {
		return licenseChecker.a(OEM_LICENSE_KEY,0);
	}
	
	/**
	 * Follows the b-then-a() order used by every licenseChecker write.
	 */
	public void setOemLicense(int oem) {
		licenseChecker.b(OEM_LICENSE_KEY,oem);
		licenseChecker.a();
	}
	
	/**
	 * Keeps a failure counter under LICENSE_EX_KEY. A true result resets it to "0". A false result
	 * stores the previous count plus one. For example, three false calls in a row leave "3", and a
	 * following true call returns it to "0".
	 */
	public void recordLicenseCheck(boolean result) {
		String allowKey = "0";
		final String key = LICENSE_EX_KEY;
		String value = allowKey;
		// If the stored value is missing or unparsable, value stays "0", so a failure then records
		// "1".
		try {
			value = Integer.parseInt(licenseChecker.a(key, allowKey)) + "";
		}catch (Throwable ignored) {
			
		}
		if(result) {
			licenseChecker.b(key, allowKey);
		}else {
			licenseChecker.b(key, ""+(Integer.parseInt(value)+1));
		}
		
		// Called after either branch, matching the write order used by setBombTime and
		// setOemLicense.
		licenseChecker.a();
	}
	/**
	 * Reads the counter written by recordLicenseCheck and returns false only when it parses to
	 * more than 6, which takes seven consecutive false results. An unparsable value counts as
	 * valid.
	 */
	public boolean isLicenseValid() {
		try{
			int state = Integer.parseInt(licenseChecker.a(LICENSE_EX_KEY,"0"));
			if(state>6) {
				return false;
			}
		}catch (Throwable ignored) {
			
		}
		
		return true;
	}
	
}
