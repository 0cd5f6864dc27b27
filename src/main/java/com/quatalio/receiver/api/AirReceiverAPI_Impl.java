/*
 * Runs AirPlay, AirTunes and Cast receivers on one background looper thread and advertises each
 * over mDNS while it runs. The public start and stop methods only post messages, and
 * handlerCallback does the work in order on that thread. A start message refreshes the MAC
 * address, pushes settings into the native bridges, takes Wi-Fi locks, looks up the ports in use
 * and then registers the service records. The matching stop message undoes these steps in reverse.
 * The running flags, ports and MAC fields are shared across these steps and are changed only
 * inside the handler.
 */
package com.quatalio.receiver.api;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.widget.Toast;

import loader.LibraryInit;

import app.log.Logger;
import app.log.NetUtils;

import app.nativebridge.PlayerStub;

import com.velderex.license.LicenseHelper;
import com.velderex.receiver.airplay.AirPlayBridge;
import com.velderex.receiver.api.DeviceFeatures;
import com.velderex.receiver.app.ActivationThread;
import com.velderex.receiver.app.AppSettings;
import com.velderex.receiver.app.BleAdvertiserUtils;
import com.velderex.receiver.app.OemConfig;
import com.velderex.receiver.cast.CastBridge;
import com.velderex.receiver.mdns.MdnsRegistrar;

import org.cybergarage.util.MacAddressUtil;

import java.io.File;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Singleton receiver controller that is also its own HandlerThread, so every handler message runs
 * serially on the thread named "AirReceiverProcess".
 */
public class AirReceiverAPI_Impl extends HandlerThread implements AirReceiverAPI {
    public static final int DLNA_MEDIA_RENDERER_PORT = 3500;

    private static final String TAG = "AirReceiverProcess";

    /**
     * Created lazily by getInstance; a later call with a different Context still returns this
     * first instance.
     */
    private static AirReceiverAPI_Impl instance;
    public static final boolean AIRMIRROR_SERVICE_SUPPORT = true;

    /**
     * The first argument of MdnsRegistrar.registerService is also the key that unregisterService
     * takes, so each service type constant is used both to advertise and to withdraw.
     */
    public static final String AIRPLAY_SERVICE_TYPE = "_airplay._tcp";

    public static final String AIRTUNES_SERVICE_TYPE = "_raop._tcp";

    /**
     * Used only as the registration key for the second AirTunes record; that record is still
     * advertised with the type "_raop._tcp".
     */
    public static final String AIRTUNES_SERVICE_2_TYPE = "_raop._tcp.2";

    public static final int AIRPLAY_SERVICE_PORT = 7000;
    /**
     * Equals AIRPLAY_SERVICE_PORT; startBleAdvertising runs only when the RAOP port found is this
     * value.
     */
    public static final int AIRTUNES_SERVICE_PORT = 7000;
    public static final int AIRTUNES_SERVICE_2_PORT = 6000;
    public static final int AIRMIRROR_SERVICE_PORT = 7100;

    public static final String CAST_SERVICE_TYPE = "_googlecast._tcp";

    public static final int CAST_DIAL_PORT = 8008;

    public static final int CAST_SERVICE_PORT = 8009;

    /**
     * Message codes for handlerCallback, in start/stop pairs; a code it does not know makes
     * handleMessage return false.
     */
    public static final int MSG_START_AIRPLAY = 100;

    public static final int MSG_STOP_AIRPLAY = 101;

    public static final int MSG_START_AIRTUNES = 140;

    public static final int MSG_STOP_AIRTUNES = 141;

    public static final int MSG_START_CAST = 400;

    public static final int MSG_STOP_CAST = 401;

    public static final int MSG_START_RENDERER = 300;

    public static final int MSG_STOP_RENDERER = 301;

    public static final int MSG_NETWORK_CHANGED = 500;

    private AppSettings settings;

    private AirReceiverAPI_Callback callback;

    /**
     * Read by the Cast callback on each query, so a change made through setSupportMediaShell
     * applies to later Cast requests without a restart.
     */
    private boolean supportMediaShell = true;

    /**
     * Each running flag is set and cleared only on the handler thread, so a second start or stop
     * message for the same service does nothing.
     */
    private boolean airPlayRunning;

    private boolean airTunesRunning;

    private int airPlayPort;

    /**
     * RAOP and AirPlay ports come from AirPlayBridge.getAirPlayPorts after each AirPlay start, and
     * registration reads them afterwards.
     */
    private int raopPort;

    private int airTunes2Port;

    private boolean castRunning;

    private int castPort;

    /**
     * Once true, resolveMacAddress returns at once. It is not set when the built-in fallback
     * address is used, so a later start tries again.
     */
    private boolean macResolved;

    private String macAddress;

    /**
     * Upper-case MAC with the colons removed: twelve hex digits that MacAddressUtil.fromHex turns
     * into six bytes.
     */
    private String macHex;

    private String airTunesMac;

    private Context context;

    private Handler handler;

    /**
     * Accepts every AirPlay session; each other event it gets is ignored.
     */
    private AirPlayBridge.AirPlayListener airPlayListener = new AirPlayBridge.AirPlayListener() {
        public boolean onAirPlaySessionAccept(String deviceId, String clientName) {
            return true;
        }

        public void onAirPlayScreenRecordStarted(String filePath) {
        }

        public void onAirPlayScreenRecordEnded(boolean success, String filePath) {
        }

        public void onAirPlayShowPasscodeUI(String passcode) {
        }

        public void onAirPlayHidePasscodeUI() {
        }

        public void onAirPlayScreenSessionStarted(long session, String deviceId, String clientName) {
        }

        public void onAirPlayScreenSessionEnded(long session) {
        }

        public void onAirPlayScreenVideoSize(long session, int width, int height, int angle, int backingAngle) {
        }

        public void onAirPlayVideoSessionStarted(long session, String deviceId, String clientName) {
        }

        public void onAirPlayPlayVideo(long session, String url, float position, String contentLocation, String contentStorage) {
        }

        public void onAirPlaySeekPosition(long session, float position) {
        }

        public void onAirPlaySetRate(long session, int rate) {
        }

        public void onAirPlaySetVolume(long session, float volume) {
        }

        public void onAirPlayVideoSessionEnded(long session) {
        }

        public void onAirPlayPhotoSessionStarted(long session, String deviceId, String clientName) {
        }

        public void onAirPlayShowPhoto(long session, String path, String fileName) {
        }

        public void onAirPlayPhotoSessionEnded(long session) {
        }

        public void onAirPlaySlideshowSessionStarted(long session, String deviceId, String clientName) {
        }

        public void onAirPlaySlideshowSessionEnded(long session) {
        }

        public void onAirPlayAudioSessionStarted() {
        }

        public void onAirPlayAudioSessionEnded() {
        }

        public void onAirPlayStop(long session) {
        }

        public void onAirTunesSetArtist(String artist) {
        }

        public void onAirTunesSetTitle(String title) {
        }

        public void onAirTunesSetAlbum(String album) {
        }

        public void onAirTunesSetAlbumThumb(byte[] data) {
        }
    };

    private CastBridge.CastCallback castListener = new CastBridge.CastCallback() {
        public boolean onCastSupportMediaShell() {
            // Both conditions must hold: the OEM configuration must allow Android apps and
            // setSupportMediaShell must not have turned this off.
            return (OemConfig.useAndroidApps()
                    && AirReceiverAPI_Impl.this.supportMediaShell);
        }

        public String onCastGetCastConfig() {
            // Returns null when the media shell is off; otherwise it returns a fixed JSON app
            // configuration.
            if (!onCastSupportMediaShell())
                return null;
            return "{\"applications\":[{\"resolution_height\":0,\"whitelisting\":{\"headers\":1536,\"private_data\":\"unknown/unknown (unknown, unknown/unknown, )\",\"whitelisted_servers\":[\"*.youtube.com\"],\"device_identification_flags\":6,\"claim_set_template\":{\"youtube:privatedata\":\"${CAST-PRIVATE-DATA}\"}},\"uses_ipc\":true,\"display_name\":\"YouTube\",\"app_id\":\"233637DE\",\"url\":\"https://www.youtube.com/tv?castv=2.0\"},{\"resolution_height\":0,\"whitelisting\":{\"headers\":1536,\"private_data\":\"unknown/unknown (unknown, unknown/unknown, )\",\"whitelisted_servers\":[\"*.youtube.com\"],\"device_identification_flags\":6,\"claim_set_template\":{\"youtube:privatedata\":\"${CAST-PRIVATE-DATA}\"}},\"uses_ipc\":true,\"display_name\":\"YouTube Music\",\"app_id\":\"2DB7CC49\",\"url\":\"https://www.youtube.com/tv?castv=2.0&theme=m\"},{\"resolution_height\":0,\"whitelisting\":{\"headers\":1536,\"private_data\":\"unknown/unknown (unknown, unknown/unknown, )\",\"whitelisted_servers\":[\"*.youtube.com\"],\"device_identification_flags\":6,\"claim_set_template\":{\"youtube:privatedata\":\"${CAST-PRIVATE-DATA}\"}},\"uses_ipc\":true,\"display_name\":\"YouTube Gaming\",\"app_id\":\"D6EE3348\",\"url\":\"https://www.youtube.com/tv?castv=2.0&theme=g\"},{\"resolution_height\":0,\"whitelisting\":{\"headers\":1536,\"private_data\":\"unknown/unknown (unknown, unknown/unknown, )\",\"whitelisted_servers\":[\"*.youtube.com\"],\"device_identification_flags\":6,\"claim_set_template\":{\"youtube:privatedata\":\"${CAST-PRIVATE-DATA}\"}},\"uses_ipc\":true,\"display_name\":\"YouTube K\",\"app_id\":\"0354A290\",\"url\":\"https://www.youtube.com/tv?castv=2.0&theme=k\"}]}";
        }

        public boolean onCastMirrorSessionAccept(long session, String deviceId, String clientName) {
            // Accepts the mirror session when no callback is set; otherwise the app's callback
            // decides.
            return (AirReceiverAPI_Impl.this.callback == null || AirReceiverAPI_Impl.this.callback.onCastMirrorSessionAccept(session, deviceId, clientName));
        }

        public void onCastMirrorSetVideoSize(long session, int width, int height, int angle) {
            if (AirReceiverAPI_Impl.this.callback != null)
                AirReceiverAPI_Impl.this.callback.onCastMirrorSetVideoSize(session, width, height, angle);
        }

        public int onCastMirrorUseMediaCodec(long session) {
            if (AirReceiverAPI_Impl.this.callback != null)
                return AirReceiverAPI_Impl.this.callback.onCastMirrorUseMediaCodec(session);
            // Returns 0 when no callback is set.
            return 0;
        }

        public void onCastMirrorAppLaunched(long sessionId, String deviceId, String clientName) {
            if (AirReceiverAPI_Impl.this.callback != null)
                AirReceiverAPI_Impl.this.callback.onCastMirrorAppLaunched(sessionId, deviceId, clientName);
        }

        public void onCastMirrorAppStop(long session) {
            if (AirReceiverAPI_Impl.this.callback != null)
                AirReceiverAPI_Impl.this.callback.onCastMirrorAppStop(session);
        }

        public void onCastMediaShellAppLaunched(long sessionId, String packageName, String appName, String appData, String customData) {
            if (AirReceiverAPI_Impl.this.callback != null)
                AirReceiverAPI_Impl.this.callback.onCastMediaShellAppLaunched(sessionId, packageName, appName, appData, customData);
        }

        public void onCastMediaShellAppStop(long session, String packageName) {
            if (AirReceiverAPI_Impl.this.callback != null)
                AirReceiverAPI_Impl.this.callback.onCastMediaShellAppStop(session, packageName);
        }

        // The DMR and platform events below are ignored; position and duration are reported as 0.
        public void onCastDMRAppLaunched(long sessionId, String packageName, String appName) {
        }

        public void onCastDMRAppStop(long sessionId) {
        }

        public void onCastDMRMediaLoad(long sessionId, String location, boolean autoplay, double play_volume) {
        }

        public void onCastDMRMediaStop(long sessionId) {
        }

        public double onCastDMRGetPosition(long sessionId) {
            return 0.0D;
        }

        public double onCastDMRGetDuration(long sessionId) {
            return 0.0D;
        }

        public void onCastDMRMediaPlay(long sessionId) {
        }

        public void onCastDMRMediaPause(long sessionId) {
        }

        public void onCastDMRMediaSeek(long sessionId, double seconds) {
        }

        public void onCastDMRSetVolume(long sessionId, float volume) {
        }

        public void onCastDMRSetMute(long sessionId, boolean mute) {
        }

        public void onCastPlatformSetVolume(long sessionId, float volume) {
        }

        public void onCastPlatformSetMute(long sessionId, boolean mute) {
        }

        public void onCastPlatformInvalidSystemTime() {
        }
    };

    /**
     * Both locks are created on first use and are reference counted, so each start's acquire must
     * be matched by one release from the matching stop.
     */
    private WifiManager.MulticastLock multicastLock;

    private WifiManager.WifiLock wifiLock;

    private WifiManager wifiManager;

    /**
     * Its requestActivationCheck is called at the start of every start message.
     */
    private ActivationThread session;

    public AirReceiverAPI_Impl(Context context) {
        super("AirReceiverProcess");
        // Native libraries and licensing are set up before any bridge call below.
        LibraryInit.init();
        LicenseHelper.initLicensing(context);

        if (OemConfig.isOEM()) {
            AirPlayBridge.setLogLevel(4);
            CastBridge.setCastEnabled(true);
        }

        MdnsRegistrar.setEnabled(true);

        // Runs before the context and settings fields are assigned.
        PlayerStub.h(true);

        this.context = context.getApplicationContext();
        this.settings = new AppSettings(this.context);
        // settings must exist before resolveMacAddress, which can read and store a MAC address in
        // it.
        session = new ActivationThread(this.context, settings);

        // The bridges keep their listeners in static fields, so this instance receives all native
        // AirPlay and Cast events.
        AirPlayBridge.listener = airPlayListener;
        CastBridge.callback = castListener;

        // The MAC fields are filled before the thread starts, so the first message already has an
        // address.
        resolveMacAddress();

        // Started last, after every field is set; getLooper, which getHandler uses, needs a
        // started thread.
        start();
    }

    public static AirReceiverAPI getInstance(Context context) {
        if (instance == null)
            instance = new AirReceiverAPI_Impl(context);
        return instance;
    }

    /**
     * No setup is needed when the looper is ready; the Handler is created lazily in getHandler.
     */
    public void onLooperPrepared() {
    }

    public void setSupportMediaShell(boolean enable) {
        this.supportMediaShell = enable;
    }

    public void setCallback(AirReceiverAPI_Callback callback) {
        this.callback = callback;
    }

    /**
     * Only stores the name. A Cast service that is already running keeps its old record until the
     * next start reads the name again.
     */
    public void setCastDeviceName(String deviceName) {
        String oldDeviceName = settings.getChromecastFriendlyName();
        // Skips the write when the name is unchanged; a null new name is still stored if the old
        // one differs.
        if (oldDeviceName != null && oldDeviceName.equals(deviceName))
            return;
        settings.setChromecastFriendlyName(deviceName);
    }

    /**
     * Unlike start and stop, these Cast session calls go straight to CastBridge on the caller's
     * thread.
     */
    public void setCastDisplay(long sessionId, Surface surface) {
        CastBridge.setMirrorSurface(sessionId, surface);
    }

    public void closeCastScreenSession(long sessionId) {
        CastBridge.closeSession(sessionId);
    }

    public void setCastVolume(long sessionId, float volume) {
        CastBridge.setSessionVolume(sessionId, volume);
    }

    /**
     * Returns once the message is queued; whether Cast started is not reported back.
     */
    public void startCast() {
        Logger.debug(TAG, "startCast......");
        getHandler().sendEmptyMessage(MSG_START_CAST);
    }

    public void stopCast() {
        Logger.debug(TAG, "stopCast......");
        getHandler().sendEmptyMessage(MSG_STOP_CAST);
    }

    private String getCastStoragePath() {
        // Mode 0 is Context.MODE_PRIVATE; getDir creates the app-private "cast" directory if it is
        // missing.
        return this.context.getDir("cast", 0).toString();
    }

    /**
     * castPort must already be set from CastBridge.getCastPorts, otherwise the record would carry
     * a stale or zero port.
     */
    private boolean registerCastService() {
        String deviceName = this.settings.getChromecastFriendlyName();

        final Map<String, String> TXTs = new HashMap<String, String>();
        // Dashes are removed from the DIAL UDN, so "ab-cd-ef" becomes "abcdef", which is used for
        // both "cd" and "id".
        String udn = this.settings.getChromecastDialUdn().replaceAll("-", "");
        // "bs" carries the twelve-digit MAC hex, so resolveMacAddress must have run first.
        TXTs.put("bs", this.macHex);
        TXTs.put("ca", "4101");
        TXTs.put("cd", udn);
        TXTs.put("fn", deviceName);
        TXTs.put("ic", "/setup/icon.png");
        TXTs.put("id", udn);
        TXTs.put("md", "AirReceiver");
        TXTs.put("nf", "1");
        TXTs.put("rm", "");
        TXTs.put("rmodel", "AirReceiver");
        TXTs.put("rs", "");
        TXTs.put("st", "0");
        TXTs.put("ve", "05");
        // Fixed subtypes passed with the Cast record.
        final String[] castSubtypes = {
                "%9E5E7C8F47989526C9BCD95D24084F6F0B27C5ED",
                "E8C28D3C",
                "CC1AD845",
                "0F5096E8",
                "674A0243",
                "8E6C866D",
                "35708D08",
                "96084372"};
        // Registered under the friendly name read above and the port taken from CastBridge.
        MdnsRegistrar.registerService(CAST_SERVICE_TYPE, CAST_SERVICE_TYPE, deviceName, castPort, castSubtypes, TXTs);
        return true;
    }

    private void unregisterCastService() {
        MdnsRegistrar.unregisterService(CAST_SERVICE_TYPE);
    }

    /**
     * Synchronized so that two callers on different threads cannot each create a Handler; all of
     * them share the one bound to this thread's looper.
     */
    private synchronized Handler getHandler() {
        if (this.handler == null)
            this.handler = new Handler(getLooper(), this.handlerCallback);
        return this.handler;
    }

    private Handler.Callback handlerCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            String deviceName = null;
            // Each case returns true when it recognises the code, including when it skips because
            // of an unsupported device or a service that is already in the wanted state.
            switch (msg.what) {
                case MSG_START_AIRPLAY:
                    // On unsupported devices nothing is started and no lock is taken.
                    if (!OemConfig.isSupportedDevice()) {
                        Logger.error(TAG, "AirPlay Not Support");
                        return true;
                    }
                    stopReceiver();

                    // Runs again here because the network MAC may be available now even if it was
                    // not at construction.
                    resolveMacAddress();

                    // Runs even when AirPlay is already running, so a repeated start reapplies
                    // settings to the native side without registering again.
                    configureNativeLibs();

                    deviceName = AirReceiverAPI_Impl.this.settings.getAirplayDeviceName();
                    if (!airPlayRunning) {
                        Logger.debug(TAG, "start airplay! deviceName=" + deviceName);

                        acquireWifiLocks();

                        // The start and end of the range are both AIRPLAY_SERVICE_PORT.
                        AirPlayBridge.findFreePortInRange(context, AIRPLAY_SERVICE_PORT, AIRPLAY_SERVICE_PORT);

                        // getAirPlayPorts fills this array: index 0 becomes the RAOP port and
                        // index 1 the AirPlay port. Both must be set before the registrations and
                        // startBleAdvertising read them.
                        int[] ports = new int[2];
                        AirPlayBridge.getAirPlayPorts(ports);
                        raopPort = ports[0];
                        airPlayPort = ports[1];

                        // Set before registration so that a later stop message undoes everything
                        // started here.
                        airPlayRunning = true;

                        // Each service's start calls acquire once and its stop calls release once,
                        // keeping the registrar held while any service runs.
                        MdnsRegistrar.acquire(context);

                        // The RAOP record is registered before the AirPlay record; both use the
                        // ports read just above.
                        registerAirTunesService();

                        registerAirPlayService();

                        startBleAdvertising();
                    }
                    return true;
                case MSG_STOP_AIRPLAY:
                    if (airPlayRunning) {
                        Logger.debug(TAG, "stop airplay!");

                        // The native side is stopped first, then the records are withdrawn and the
                        // shared resources released.
                        AirPlayBridge.stopAirPlay();

                        unregisterAirTunesService();
                        unregisterAirPlayService();

                        MdnsRegistrar.release();

                        // Stops the BLE advertising that startBleAdvertising may have started.
                        stopBleAdvertising();

                        // Releases one reference from the acquire in the start message; the locks
                        // stay held if another service still has its own.
                        releaseWifiLocks();

                        airPlayRunning = false;
                    }
                    return true;
                // Runs only the second AirTunes service: it uses its own port and record and does
                // not touch the AirPlay or RAOP records.
                case MSG_START_AIRTUNES:
                    if (!OemConfig.isSupportedDevice()) {
                        Logger.error(TAG, "AirTunes Not Support");
                        return true;
                    }
                    stopReceiver();

                    resolveMacAddress();

                    configureNativeLibs();

                    deviceName = AirReceiverAPI_Impl.this.settings.getAirplayDeviceName();
                    if (!airTunesRunning) {
                        Logger.debug(TAG, "start airtunes! deviceName=" + deviceName);

                        acquireWifiLocks();

                        // The search starts at AIRTUNES_SERVICE_2_PORT, and the port it returns is
                        // the one advertised.
                        airTunes2Port = AirPlayBridge.findFreePort(context, AIRTUNES_SERVICE_2_PORT);

                        airTunesRunning = true;

                        MdnsRegistrar.acquire(context);

                        // Advertised as "<airTunesMac>@<name>(Audio)" with the port just found.
                        registerAirTunes2Service();
                    }
                    return true;
                case MSG_STOP_AIRTUNES:
                    if (airTunesRunning) {
                        Logger.debug(TAG, "stop airtunes!");

                        AirPlayBridge.stopAirTunes();

                        unregisterAirTunes2Service();

                        MdnsRegistrar.release();

                        releaseWifiLocks();

                        airTunesRunning = false;
                    }
                    return true;
                // Cast uses reapplyDeviceConfig rather than configureNativeLibs, so only the media
                // codec flag and MAC key are pushed.
                case MSG_START_CAST:
                    if (!OemConfig.isSupportedDevice()) {
                        Logger.error(TAG, "Cast Not Support");
                        return true;
                    }
                    stopReceiver();

                    resolveMacAddress();

                    reapplyDeviceConfig();

                    if (!castRunning) {
                        String storagePath = getCastStoragePath();

                        String udn = AirReceiverAPI_Impl.this.settings.getChromecastDialUdn();
                        deviceName = AirReceiverAPI_Impl.this.settings.getChromecastFriendlyName();
                        Logger.debug(TAG, "start cast! deviceName=" + deviceName);

                        acquireWifiLocks();

                        // The DIAL and Cast ports go to the native service; the port actually used
                        // is read back afterwards.
                        CastBridge.startCastService(context, storagePath, deviceName, udn, CAST_DIAL_PORT, CAST_SERVICE_PORT);

                        int[] ports = new int[2];
                        // getCastPorts fills this array; only index 1 is used, as the advertised
                        // Cast port, and it must be set before registerCastService.
                        CastBridge.getCastPorts(ports);
                        castPort = ports[1];

                        // As with AirPlay, the flag is set before registering so that a stop
                        // message can undo the start.
                        castRunning = true;

                        MdnsRegistrar.acquire(context);

                        registerCastService();
                    }
                    return true;
                case MSG_STOP_CAST:
                    if (castRunning) {
                        Logger.debug(TAG, "stop cast!");

                        CastBridge.shutdownCast();

                        unregisterCastService();

                        MdnsRegistrar.release();

                        releaseWifiLocks();

                        castRunning = false;
                    }
                    return true;
            }
            // Unknown codes, such as the renderer and network codes, are left unhandled.
            return false;
        }
    };

    /**
     * Despite its name, this only asks the activation thread for a check; it does not stop any
     * running service.
     */
    private void stopReceiver() {
        this.session.requestActivationCheck();
    }

    /**
     * Tries sources in order: WifiManager, then network interfaces, then a value stored in
     * settings or a new random one, then a fixed fallback. A null result or "02:00:00:00:00:00"
     * counts as no usable address at each step.
     */
    private void resolveMacAddress() {
        if (this.macResolved)
            return;
        // If getMacAddress returns null, toUpperCase throws; the catch leaves macAddress null, so
        // the next source is tried.
        try {
            this.wifiManager = (WifiManager) this.context.getSystemService("wifi");
            WifiInfo wifiinfo = this.wifiManager.getConnectionInfo();
            this.macAddress = wifiinfo.getMacAddress();
            this.macAddress = this.macAddress.toUpperCase(Locale.US);
            this.macHex = this.macAddress.replace(":", "");
            // This is set even when the address is the placeholder; the next block then replaces
            // it, and the flag stays true.
            this.macResolved = true;
        } catch (Throwable ex) {
            Logger.error(TAG, "Failed to get MAC Address by WifiManager", ex);
        }
        try {
            if (this.macAddress == null || this.macAddress.equals("02:00:00:00:00:00")) {
                this.macAddress = NetUtils.getMacAddress();
                if (this.macAddress != null) {
                    this.macAddress = this.macAddress.toUpperCase(Locale.US);
                    this.macHex = this.macAddress.replace(":", "");
                    this.macResolved = true;
                } else {
                    Logger.error(TAG, "Failed to get MAC Address by InetAddress");
                }
            }
        } catch (Throwable ex) {
            Logger.error(TAG, "Failed to get MAC Address by NetworkInterface", ex);
        }
        try {
            if (this.macAddress == null || this.macAddress.equals("02:00:00:00:00:00")) {
                byte[] mac = new byte[6];
                String macHex = this.settings.getMacAddress();
                // A stored value is used only when it has exactly twelve characters; otherwise six
                // random bytes are generated.
                if (macHex == null || macHex.length() != 12) {
                    Random rand = new Random();
                    rand.nextBytes(mac);
                } else {
                    mac = MacAddressUtil.fromHex(macHex);
                }
                this.macAddress = MacAddressUtil.toColonHex(mac);
                this.macHex = MacAddressUtil.toHex(mac);
                // Only a newly generated address is saved, so later runs find and reuse the same
                // stored value.
                if (macHex == null || macHex.length() != 12)
                    this.settings.setMacAddress(this.macHex);
                this.macResolved = true;
            }
        } catch (Throwable ex) {
            Logger.error(TAG, "Failed to get MAC Address by Preference", ex);
        }
        // Reached only if every source above failed or threw; macResolved stays false here.
        if (this.macAddress == null || this.macAddress.equals("02:00:00:00:00:00")) {
            this.macAddress = "C4:FF:71:FF:67:58";
            this.macHex = "C4FF71FF6758";
        }
        // The second AirTunes service uses the MAC with its last byte incremented.
        try {
            this.airTunesMac = this.macHex;
            byte[] airtunesMacBytes = MacAddressUtil.fromHex(this.airTunesMac);
            // The last byte is incremented as a byte, so "001122334455" becomes ...56, and a final
            // FF wraps to 00.
            airtunesMacBytes[5] = (byte) (airtunesMacBytes[5] + 1);
            this.airTunesMac = MacAddressUtil.toHex(airtunesMacBytes);
        } catch (Throwable ex) {
            Logger.error(TAG, "", ex);
        }
        Logger.debug(TAG, "mac: " + this.macAddress);
        Logger.debug(TAG, "mac: " + this.macHex);
        Logger.debug(TAG, "mac: " + this.airTunesMac);
    }

    /**
     * Every call acquires each lock once more. Any failure, such as a missing WifiManager, is
     * swallowed, and the service then starts without the lock.
     */
    private void acquireWifiLocks() {
        try {
            WifiManager wifiManager = (WifiManager) this.context.getSystemService("wifi");
            if (this.multicastLock == null) {
                this.multicastLock = wifiManager.createMulticastLock(TAG);
                this.multicastLock.setReferenceCounted(true);
            }
            if (this.wifiLock == null) {
                // Mode 3 is WifiManager.WIFI_MODE_FULL_HIGH_PERF.
                this.wifiLock = wifiManager.createWifiLock(3, TAG);
                this.wifiLock.setReferenceCounted(true);
            }
            this.multicastLock.acquire();
            this.wifiLock.acquire();
        } catch (Throwable ignored) {
        }
    }

    /**
     * If the first release throws, the second is skipped, because both share one try block.
     */
    private void releaseWifiLocks() {
        try {
            if (this.multicastLock != null)
                this.multicastLock.release();
            if (this.wifiLock != null)
                this.wifiLock.release();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Order matters: setRetryCount is called by applyAirPlaySecMode, applyAirPlayPassword and
     * applyAirPlayFlag, and setBufferSize by applyServiceMode and applyAudioLatency. Reordering
     * changes which value is passed last.
     */
    private void configureNativeLibs() {
        applyMacAddress();
        applyDeviceName();
        applyCacheDirectory();
        applyServiceMode();
        applyAirPlaySecMode();
        applyAirPlayPassword();
        applyAudioLatency();
        applyScreenSize();
        applyAirPlayFlag();
        applyRecordingSettings();
        applyUseMediaCodec();
    }

    /**
     * Subset of configureNativeLibs used by the Cast start: media codec flag first, then the
     * MAC-derived key.
     */
    private void reapplyDeviceConfig() {
        applyUseMediaCodec();
        applyMacAddress();
    }

    /**
     * Each apply method catches and logs its own failure, so one bad setting does not stop the
     * others in configureNativeLibs.
     */
    private void applyUseMediaCodec() {
        try {
            AirPlayBridge.setVideoEnabled(this.settings.isUseMediacodec());
        } catch (Throwable ex) {
            Logger.error(TAG, "", ex);
        }
    }

    /**
     * Runs after the password step, so its value is the last one passed to setRetryCount.
     */
    private void applyAirPlayFlag() {
        try {
            AirPlayBridge.setRetryCount(this.settings.getAirplayFlag());
        } catch (Throwable ex) {
            Logger.error(TAG, "", ex);
        }
    }

    private void applyAirPlaySecMode() {
        try {
            AirPlayBridge.setRetryCount(this.settings.getAirplaySecMode());
        } catch (Throwable ex) {
            Logger.error(TAG, "", ex);
        }
    }

    /**
     * Creates the record directory if needed. If the path is still not a directory, it logs, shows
     * a toast and skips setScreenRecord, so the native recording settings are left unchanged.
     */
    private void applyRecordingSettings() {
        try {
            boolean record = this.settings.isRecord();
            boolean audio = this.settings.isRecordAudio();
            String path = this.settings.getRecordPath();

            // A null record path makes this throw; the catch below logs it.
            File filePath = new File(path);
            if (!filePath.exists())
                filePath.mkdirs();
            if (!filePath.isDirectory()) {
                Logger.error(TAG, "invalid record path : " + path);
                Toast.makeText(this.context, "invalid record path : " + path, Toast.LENGTH_LONG).show();
            } else {
                AirPlayBridge.setScreenRecord(record, audio, path);
            }
        } catch (Throwable ex) {
            Logger.error(TAG, "", ex);
        }
    }

    /**
     * The six bytes of macHex go to the native side, so the MAC fields must be resolved before
     * this runs.
     */
    private void applyMacAddress() {
        try {
            AirPlayBridge.setEncryptionKey(MacAddressUtil.fromHex(this.macHex));
        } catch (Throwable ex) {
            Logger.error(TAG, "", ex);
        }
    }

    private synchronized void applyAirPlayPassword() {
        try {
            String password = this.settings.getAirplayPassword();
            // isGraphic is false for a string made only of spaces or control characters, so such a
            // password counts as none.
            if (!TextUtils.isEmpty(password) && TextUtils.isGraphic(password)) {
                int secMode = this.settings.getAirplaySecMode();
                AirPlayBridge.setPasscode(password);
                // With a passcode set, security mode 0 is replaced by 2; any other mode keeps the
                // value applyAirPlaySecMode set.
                if (secMode == 0)
                    AirPlayBridge.setRetryCount(2);
            } else {
                // With no passcode, security mode 2 is reduced to 0; other modes are kept.
                int secMode = this.settings.getAirplaySecMode();
                AirPlayBridge.setPasscode(null);
                if (secMode == 2)
                    AirPlayBridge.setRetryCount(0);
            }
        } catch (Throwable ex) {
            Logger.error(TAG, "", ex);
        }
    }

    /**
     * Each side is the smaller of the stored resolution and the device maximum. Example: maximum
     * 1920x1080 and stored 1280x720 give 1280x720.
     */
    private void applyScreenSize() {
        try {
            int[] maxRes = new int[2];
            int[] userRes = new int[2];
            this.settings.readResolution(userRes);

            DeviceFeatures.queryMaxResolution(maxRes);

            int userWidth = userRes[0];
            int userHeight = userRes[1];
            int width = Math.min(maxRes[0], userWidth);
            int height = Math.min(maxRes[1], userHeight);
            // While AirPlay runs, each side is also capped by the other side of the maximum; with
            // the example above this gives min(1080,1280)=1080 by min(1920,720)=720.
            if (AirPlayBridge.isRunning()) {
                width = Math.min(maxRes[1], width);
                height = Math.min(maxRes[0], height);
            }
            AirPlayBridge.setScreenSize(width, height);
        } catch (Throwable ex) {
            Logger.error(TAG, "", ex);
        }
    }

    private void applyServiceMode() {
        try {
            AirPlayBridge.setBufferSize(this.settings.getServiceMode());
        } catch (Throwable ex) {
            Logger.error(TAG, "", ex);
        }
    }

    private synchronized void applyDeviceName() {
        try {
            AirPlayBridge.setDeviceName(this.settings.getAirplayDeviceName());
        } catch (Throwable ex) {
            Logger.error(TAG, "", ex);
        }
    }

    /**
     * Passes the stored latency to setBufferSize, after applyServiceMode's call, then saves what
     * the native side reports, so the stored value follows any change it makes.
     */
    private void applyAudioLatency() {
        try {
            AirPlayBridge.setBufferSize(this.settings.getAudioLatency());
            this.settings.setAudioLatency(AirPlayBridge.getAudioLatency());
        } catch (Throwable ex) {
            Logger.error(TAG, "", ex);
        }
    }

    /**
     * Gives the native side the app cache directory as its cache path.
     */
    private void applyCacheDirectory() {
        try {
            AirPlayBridge.setCacheDir(this.context.getCacheDir().getAbsolutePath());
        } catch (Throwable ex) {
            Logger.error(TAG, "", ex);
        }
    }

    /**
     * Checks the same OEM flag as startBleAdvertising, so it does nothing where advertising was
     * never possible.
     */
    private void stopBleAdvertising() {
        if (OemConfig.isBleAdvertiseSupported())
            BleAdvertiserUtils.stopAdvertising(this.context);
    }

    /**
     * Builds the AirPlay record: the MAC with colons as the device id, the native version string
     * as features, and the license key under "pk".
     */
    private boolean registerAirPlayService() {
        String deviceName = this.settings.getAirplayDeviceName();

        final Map<String, String> TXTs = new HashMap<String, String>();
        TXTs.put("deviceid", this.macAddress);
        TXTs.put("features", AirPlayBridge.getVersion());
        TXTs.put("flags", "0x4");
        TXTs.put("model", "AppleTV3,1");
        TXTs.put("pw", "0");
        TXTs.put("rmodel", "AirReceiver3,1");
        TXTs.put("srcvers", "211.3");
        TXTs.put("pk", LicenseHelper.getLicenseKey());

        // Registered with no subtypes on the port read from getAirPlayPorts.
        MdnsRegistrar.registerService(AIRPLAY_SERVICE_TYPE, AIRPLAY_SERVICE_TYPE, deviceName, this.airPlayPort, null, TXTs);
        return true;
    }

    private void unregisterAirPlayService() {
        MdnsRegistrar.unregisterService(AIRPLAY_SERVICE_TYPE);
    }

    /**
     * Builds the RAOP record with fixed audio properties plus the same license key and version
     * values that the AirPlay record uses.
     */
    private boolean registerAirTunesService() {
        String deviceName = this.settings.getAirplayDeviceName();

        final Map<String, String> TXTs = new HashMap<String, String>();
        TXTs.put("txtvers", "1");
        TXTs.put("ch", "2");
        TXTs.put("cn", "0,1,2,3");
        TXTs.put("da", "true");
        TXTs.put("sm", "false");
        TXTs.put("et", "0,3,5");
        TXTs.put("md", "0,1,2");
        TXTs.put("pw", "false");
        TXTs.put("sv", "false");
        TXTs.put("sr", "44100");
        TXTs.put("ss", "16");
        TXTs.put("tp", "UDP");
        TXTs.put("vs", "211.3");
        TXTs.put("vn", "65537");
        TXTs.put("am", "AppleTV3,1");
        TXTs.put("rmodel", "AirReceiver3,1");
        TXTs.put("sf", "0x4");
        TXTs.put("pk", LicenseHelper.getLicenseKey());
        TXTs.put("ft", AirPlayBridge.getVersion());

        // The instance name is "<macHex>@<device name>", for example "001122334455@Living Room".
        MdnsRegistrar.registerService(AIRTUNES_SERVICE_TYPE, AIRTUNES_SERVICE_TYPE,
                this.macHex + "@" + deviceName,
                this.raopPort, null,
                TXTs);
        return true;
    }

    private void unregisterAirTunesService() {
        MdnsRegistrar.unregisterService(AIRTUNES_SERVICE_TYPE);
    }

    /**
     * Unlike the main RAOP record, this one has no license key or version entry and uses the
     * incremented MAC.
     */
    private boolean registerAirTunes2Service() {
        String deviceName = this.settings.getAirplayDeviceName() + "(Audio)";

        final Map<String, String> TXTs = new HashMap<String, String>();
        TXTs.put("txtvers", "1");
        TXTs.put("cn", "0,1");
        TXTs.put("ch", "2");
        TXTs.put("ek", "1");
        TXTs.put("et", "0,1");
        TXTs.put("sv", "false");
        TXTs.put("tp", "UDP");
        TXTs.put("ss", "16");
        TXTs.put("sr", "44100");
        TXTs.put("md", "0,1,2");
        TXTs.put("vn", "3");
        TXTs.put("da", "true");
        TXTs.put("pw", "false");
        TXTs.put("fv", "76400.10");
        TXTs.put("vs", "105.1");
        TXTs.put("sf", "0x4");
        TXTs.put("am", "AirRecever3,1");
        // The registration key differs from the advertised type, so this record can be withdrawn
        // on its own while the main RAOP record stays.
        MdnsRegistrar.registerService(AIRTUNES_SERVICE_2_TYPE, AIRTUNES_SERVICE_TYPE,
                this.airTunesMac + "@" + deviceName,
                this.airTunes2Port, null,
                TXTs);
        return true;
    }

    /**
     * Withdraws only the second AirTunes record, by its own key.
     */
    private void unregisterAirTunes2Service() {
        MdnsRegistrar.unregisterService(AIRTUNES_SERVICE_2_TYPE);
    }

    private void startBleAdvertising() {
        // Advertises only when BLE is supported and the RAOP port is the default one.
        if (OemConfig.isBleAdvertiseSupported()
                && this.raopPort == AIRTUNES_SERVICE_PORT) {
            // Needs a local address; when none is found nothing is advertised and no error is
            // logged.
            InetAddress address = NetUtils.getLocalAddress();
            if (address != null)
                BleAdvertiserUtils.startAdvertising(this.context, address, this.raopPort);
        }
    }
}
