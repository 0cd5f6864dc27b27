/*
 * Runs a single background handler thread that starts and stops three network receivers: an
 * AirPlay video service with a RAOP audio advert, a separate audio-only RAOP service, and a Cast
 * service. Public control methods only post message codes, and messageCallback handles them one at
 * a time on this thread. Each start path checks an OemConfig flag, requests an activation check,
 * resolves the MAC address, pushes stored settings into the native bridge, takes Wi-Fi locks,
 * picks ports and registers mDNS records. The matching stop path reverses those steps. Native
 * AirPlay and Cast events come back through two listener objects, which forward them to whatever
 * ReceiverListener was set.
 */
package com.velderex.receiver.api;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.widget.Toast;

import com.velderex.license.LicenseHelper;
import com.velderex.receiver.airplay.AirPlayBridge;
import com.velderex.receiver.app.ActivationThread;
import com.velderex.receiver.app.AppSettings;
import com.velderex.receiver.app.BleAdvertiserUtils;
import com.velderex.receiver.app.OemConfig;
import com.velderex.receiver.cast.CastBridge;
import com.velderex.receiver.mdns.MdnsRegistrar;
import app.nativebridge.AirplayBridge;
import app.nativebridge.PlayerStub;
import loader.LibraryInit;
import app.log.Logger;
import app.log.NetUtils;

import java.io.File;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Implements ReceiverControl on top of a HandlerThread so that native start and stop work stays
 * off the caller's thread. The running flags and port fields are written only inside
 * messageCallback, so they follow the order in which messages were posted.
 */
public class AirReceiverThread
  extends HandlerThread
  implements ReceiverControl
{
  /**
   * Shared singleton created by getInstance; the constructor starts the thread, so there is one
   * looper per instance.
   */
  public static AirReceiverThread instance;
  /**
   * Receives forwarded AirPlay and Cast events; it may be null, and every forwarder checks for
   * that before calling it.
   */
  public ReceiverListener callback;
  /**
   * Multicast and Wi-Fi locks are created once and are reference counted, so each start path's
   * acquire must be matched by its stop path's release.
   */
  public WifiManager.MulticastLock multicastLock;
  /**
   * Combined with OemConfig.isMediaShellSupported in castListener to decide whether a Cast app
   * configuration is returned.
   */
  public boolean mediaShellSupported = true;
  public WifiManager wifiManager;
  public WifiManager.WifiLock wifiLock;
  public static final String AIRPLAY_SERVICE_TYPE = "_airplay._tcp";
  public static final int AIRPLAY_PORT = 7000;
  public static final String RAOP_SERVICE_TYPE = "_raop._tcp";
  public static final String RAOP_AUDIO_SERVICE_TYPE = "_raop._tcp.2";
  public static final int AIRTUNES_PORT = 7000;
  public static final int AIRTUNES_LOCAL_PORT = 6000;
  public static final int RAOP_DEFAULT_PORT = 7100;
  public static final boolean ENABLED = true;
  public static final String CAST_SERVICE_TYPE = "_googlecast._tcp";
  public static final int CAST_PORT = 8008;
  public static final int CAST_CONTROL_PORT = 8009;
  public static final int CAST_DEFAULT_PORT = 3500;
  public static final int MSG_START_AIRPLAY = 100;
  public static final int MSG_STOP_AIRPLAY = 101;
  public static final int MSG_START_AIRTUNES = 140;
  public static final int MSG_STOP_AIRTUNES = 141;
  public static final int MSG_RESERVED_300 = 300;
  public static final int MSG_RESERVED_301 = 301;
  public static final int MSG_START_CAST = 400;
  public static final int MSG_STOP_CAST = 401;
  public static final int MSG_STOP_CAST_FALLBACK = 500;
  /**
   * Running flags block a second start from registering again; ports are filled in by the start
   * messages (raopPort and airPlayPort from the AirPlay start, airTunesPort from the audio-only
   * start, castPort from the Cast start).
   */
  public boolean airPlayRunning;
  public int airPlayPort;
  public int raopPort;
  public boolean airTunesRunning;
  public int airTunesPort;
  public boolean castRunning;
  public int castPort;
  public Context context;
  public Handler handler;
  public ActivationThread sessionController;
  /**
   * Three forms of the device MAC: colon-separated uppercase, the same hex without colons, and the
   * compact form with its last byte plus one. macResolved makes resolveMacAddress a no-op after
   * its first success.
   */
  public String macAddress;
  public String macCompact;
  public String macIncremented;
  public boolean macResolved;
  public AppSettings prefs;
  
  /**
   * Lazily creates the shared instance on the first call; later calls return it whatever context
   * they pass.
   */
  public static ReceiverControl getInstance(Context paramContext)
  {
    if (instance == null) {
      instance = new AirReceiverThread(paramContext);
    }
    return instance;
  }
  
  /**
   * Order matters here: native libraries load and licensing starts before any bridge call. Both
   * listener objects are installed before start() so that native callbacks always have a target.
   * Only the application context is kept, and start() runs last so that the looper exists for
   * getMessageHandler.
   */
  public AirReceiverThread(Context paramContext)
  {
    super("AirReceiverProcess");
    LibraryInit.load();
    LicenseHelper.initLicensing(paramContext);
    // On OEM, partner or bundled editions the AirPlay bridge log level is set to 4 and the Cast
    // bridge is enabled before anything else runs.
    if ((OemConfig.isOemEdition()) || (OemConfig.isPartnerEdition()) || (OemConfig.isBundledEdition()))
    {
      AirPlayBridge.setLogLevel(4);
      CastBridge.setCastEnabled(true);
    }
    MdnsRegistrar.setEnabled(true);
    PlayerStub.setEnabled(true);
    this.context = paramContext.getApplicationContext();
    this.prefs = new AppSettings(this.context);
    this.sessionController = new ActivationThread(this.context, this.prefs);
    AirPlayBridge.listener = this.airPlayListener;
    CastBridge.callback = this.castListener;
    resolveMacAddress();
    start();
  }

  /**
   * Creates the Handler on first use, bound to this thread's looper and to messageCallback.
   * getLooper waits until the thread has started, and synchronization keeps two callers from
   * creating two handlers.
   */
  public final synchronized Handler getMessageHandler()
  {
    if (this.handler == null) {
      this.handler = new Handler(getLooper(), this.messageCallback);
    }
    return this.handler;
  }

  /**
   * No work is done when the looper is ready; the handler is created later, on demand.
   */
  @Override
  public void onLooperPrepared() {}

  /**
   * Posts message 140, which runs the audio-only RAOP startup on the handler thread and returns at
   * once.
   */
  @Override
  public void reset()
  {
    Logger.debug("AirReceiverProcess", "startAirtunes......");
    getMessageHandler().sendEmptyMessage(140);
  }

  /**
   * Posts message 141 to tear down the audio-only RAOP service if it is running.
   */
  @Override
  public void disconnect()
  {
    Logger.debug("AirReceiverProcess", "stopAirtunes......");
    getMessageHandler().sendEmptyMessage(141);
  }

  /**
   * Posts message 101, which stops the AirPlay service and removes both of its mDNS records.
   */
  @Override
  public void prepare()
  {
    Logger.debug("AirReceiverProcess", "stopAirPlay......");
    getMessageHandler().sendEmptyMessage(101);
  }

  /**
   * Posts message 100, which starts the AirPlay service and registers its RAOP and AirPlay
   * records.
   */
  @Override
  public void pause()
  {
    Logger.debug("AirReceiverProcess", "startAirPlay......");
    getMessageHandler().sendEmptyMessage(100);
  }

  /**
   * Posts message 400 to start the Cast service; nothing happens here if Cast is unsupported,
   * since the check runs in the handler.
   */
  @Override
  public void startCast()
  {
    Logger.debug("AirReceiverProcess", "startCast......");
    getMessageHandler().sendEmptyMessage(400);
  }

  /**
   * Posts message 401, which shuts Cast down only if castRunning is set.
   */
  @Override
  public void stopCast()
  {
    Logger.debug("AirReceiverProcess", "stopCast......");
    getMessageHandler().sendEmptyMessage(401);
  }

  /**
   * Tries each source in turn until a usable address is found: WifiManager, then NetUtils, then a
   * value stored in preferences or freshly random. A fixed constant is the last resort. Each step
   * catches its own failure, so a null from WifiManager (which makes toUpperCase throw) just moves
   * on to the next source. After it runs, macCompact is always set, so the increment step and the
   * mDNS records have a value.
   */
  public final void resolveMacAddress()
  {
    if (this.macResolved) {
      return;
    }
    try
    {
      this.wifiManager = ((WifiManager)this.context.getSystemService("wifi"));
      this.macAddress = this.wifiManager.getConnectionInfo().getMacAddress();
      this.macAddress = this.macAddress.toUpperCase(Locale.US);
      this.macCompact = this.macAddress.replace(":", "");
      this.macResolved = true;
    }
    catch (Throwable localThrowable1)
    {
      Logger.error("AirReceiverProcess", "Failed to get MAC Address by WifiManager", localThrowable1);
    }
    try
    {
      // A null address or the placeholder address is treated as no address at all, and the next
      // source is tried.
      if ((this.macAddress == null) || (this.macAddress.equals("02:00:00:00:00:00")))
      {
        this.macAddress = NetUtils.getMacAddress();
        if (this.macAddress != null)
        {
          this.macAddress = this.macAddress.toUpperCase(Locale.US);
          this.macCompact = this.macAddress.replace(":", "");
          this.macResolved = true;
        }
        else
        {
          Logger.error("AirReceiverProcess", "Failed to get MAC Address by InetAddress");
        }
      }
    }
    catch (Throwable localThrowable2)
    {
      Logger.error("AirReceiverProcess", "Failed to get MAC Address by NetworkInterface", localThrowable2);
    }
    // Falls back to a 12-hex-digit address stored in preferences. If none is stored, six random
    // bytes are used and saved, so later runs advertise the same identity.
    try
    {
      if ((this.macAddress == null) || (this.macAddress.equals("02:00:00:00:00:00")))
      {
        byte[] arrayOfByte = new byte[6];
        String str = this.prefs.getMacAddress();
        // Only a stored value of exactly 12 characters is parsed; any other length is replaced by
        // a new random address.
        if ((str != null) && (str.length() == 12)) {
          arrayOfByte = org.cybergarage.util.MacAddressUtil.fromHex(str);
        } else {
          new Random().nextBytes(arrayOfByte);
        }
        this.macAddress = org.cybergarage.util.MacAddressUtil.toColonHex(arrayOfByte);
        this.macCompact = org.cybergarage.util.MacAddressUtil.toHex(arrayOfByte);
        // Saves only when the value was generated here, so an existing stored address is never
        // overwritten.
        if ((str == null) || (str.length() != 12)) {
          this.prefs.setMacAddress(this.macCompact);
        }
        this.macResolved = true;
      }
    }
    catch (Throwable localThrowable3)
    {
      Logger.error("AirReceiverProcess", "Failed to get MAC Address by Preference", localThrowable3);
    }
    // Last resort, used when every earlier source failed or left the placeholder; macResolved
    // stays false, so a later call tries again.
    if ((this.macAddress == null) || (this.macAddress.equals("02:00:00:00:00:00")))
    {
      this.macAddress = "C4:FF:71:FF:67:58";
      this.macCompact = "C4FF71FF6758";
    }
    try
    {
      // The audio-only RAOP service advertises the MAC with its last byte incremented
      this.macIncremented = this.macCompact;
      byte[] arrayOfByte = org.cybergarage.util.MacAddressUtil.fromHex(this.macIncremented);
      // Java byte arithmetic wraps, so a last byte of 0x55 becomes 0x56 and 0xFF becomes 0x00. The
      // other five bytes stay unchanged.
      arrayOfByte[5] += 1;
      this.macIncremented = org.cybergarage.util.MacAddressUtil.toHex(arrayOfByte);
    }
    catch (Throwable localThrowable4)
    {
      Logger.error("AirReceiverProcess", "", localThrowable4);
    }
    Logger.debug("AirReceiverProcess", "mac: " + this.macAddress);
    Logger.debug("AirReceiverProcess", "mac: " + this.macCompact);
    Logger.debug("AirReceiverProcess", "mac: " + this.macIncremented);
  }

  /**
   * Pushes the stored AirPlay device name into the native bridge; failures are logged, not thrown.
   */
  public final synchronized void applyAirPlayName()
  {
    try
    {
      AirPlayBridge.setClientName(this.prefs.getAirplayDeviceName());
    }
    catch (Throwable localThrowable)
    {
      Logger.error("AirReceiverProcess", "", localThrowable);
    }
  }

  /**
   * Clears the native passcode when the stored password is empty or contains non-graphic
   * characters, and sets it otherwise. With no passcode and security mode 2, the retry count is
   * set to 0. With a passcode and mode 0, it is set to 2. Other mode values leave the count to
   * applyAirPlayMode.
   */
  public final synchronized void applyAirPlayPasscode()
  {
    try
    {
      String str = this.prefs.getAirplayPassword();
      if ((TextUtils.isEmpty(str)) || (!TextUtils.isGraphic(str)))
      {
        int i = this.prefs.getAirplaySecMode();
        AirPlayBridge.setPasscode(null);
        if (i == 2) {
          AirPlayBridge.setRetryCount(0);
        }
      }
      else
      {
        int i = this.prefs.getAirplaySecMode();
        AirPlayBridge.setPasscode(str);
        if (i == 0) {
          AirPlayBridge.setRetryCount(2);
        }
      }
    }
    catch (Throwable localThrowable)
    {
      Logger.error("AirReceiverProcess", "", localThrowable);
    }
  }

  /**
   * Sends the stored audio latency to setServiceMode, then saves the bridge's reported state back
   * into the latency preference. The stored value therefore reflects what the native side
   * accepted.
   */
  public final void applyAirPlayPlatform()
  {
    try
    {
      AirPlayBridge.setServiceMode(this.prefs.getAudioLatency());
      this.prefs.setAudioLatency(AirPlayBridge.getState());
    }
    catch (Throwable localThrowable)
    {
      Logger.error("AirReceiverProcess", "", localThrowable);
    }
  }

  /**
   * Passes the stored security mode straight to setRetryCount. In applyAllSettings this is later
   * overridden by applyAirPlayPasscode and then applyAirPlayLogLevel, which call the same setter.
   */
  public final void applyAirPlayMode()
  {
    try
    {
      AirPlayBridge.setRetryCount(this.prefs.getAirplaySecMode());
    }
    catch (Throwable localThrowable)
    {
      Logger.error("AirReceiverProcess", "", localThrowable);
    }
  }

  /**
   * Sends the stored service mode to setServiceMode; applyAirPlayPlatform calls the same setter
   * afterwards in applyAllSettings.
   */
  public final void applyAirPlayConfig()
  {
    try
    {
      AirPlayBridge.setServiceMode(this.prefs.getServiceMode());
    }
    catch (Throwable localThrowable)
    {
      Logger.error("AirReceiverProcess", "", localThrowable);
    }
  }

  /**
   * Converts the compact MAC into its six raw bytes and hands them to the native bridge, so this
   * must run after resolveMacAddress.
   */
  public final void applyAirPlayHwAddr()
  {
    try
    {
      AirPlayBridge.setEncryptionKey(org.cybergarage.util.MacAddressUtil.fromHex(this.macCompact));
    }
    catch (Throwable localThrowable)
    {
      Logger.error("AirReceiverProcess", "", localThrowable);
    }
  }

  /**
   * Passes the stored log level to setRetryCount; it is the last such call in applyAllSettings, so
   * its value is the one left in place.
   */
  public final void applyAirPlayLogLevel()
  {
    try
    {
      AirPlayBridge.setRetryCount(this.prefs.getLogLevel());
    }
    catch (Throwable localThrowable)
    {
      Logger.error("AirReceiverProcess", "", localThrowable);
    }
  }

  /**
   * Gives the native side the app's cache directory as an absolute path.
   */
  public final void applyCacheDir()
  {
    try
    {
      AirPlayBridge.setCacheDir(this.context.getCacheDir().getAbsolutePath());
    }
    catch (Throwable localThrowable)
    {
      Logger.error("AirReceiverProcess", "", localThrowable);
    }
  }

  /**
   * Caps the native display size at both the stored resolution and the device maximum, and caps it
   * further while playback is active. Example: max 1920x1080 and stored 1280x720 give 1280x720.
   * While playing, the width is also capped by 1080 and the height by 1920, giving 1080x720.
   */
  public final void updatePortRange()
  {
    try
    {
      int[] arrayOfInt1 = new int[2];
      int[] arrayOfInt2 = new int[2];
      // readResolution and queryMaxResolution each fill a two-element array as {width, height}.
      this.prefs.readResolution(arrayOfInt2);
      DeviceFeatures.queryMaxResolution(arrayOfInt1);
      int i = arrayOfInt2[0];
      int j = arrayOfInt2[1];
      int k = Math.min(arrayOfInt1[0], i);
      int m = Math.min(arrayOfInt1[1], j);
      if (AirPlayBridge.isPlaying())
      {
        k = Math.min(arrayOfInt1[1], k);
        m = Math.min(arrayOfInt1[0], m);
      }
      AirPlayBridge.setDisplaySize(k, m);
    }
    catch (Throwable localThrowable)
    {
      Logger.error("AirReceiverProcess", "", localThrowable);
    }
  }

  public final void applyDeviceDisplayName()
  {
    try
    {
      AirPlayBridge.setTrackTitle(this.prefs.getDisplayName());
    }
    catch (Throwable localThrowable)
    {
      Logger.error("AirReceiverProcess", "", localThrowable);
    }
  }

  /**
   * Creates the record directory if needed. If the path still is not a directory, it logs, shows a
   * long toast and returns without calling the native setter. Otherwise it passes the overscan
   * flag, the record-audio flag and the path together.
   */
  public final void applyRecordingSettings()
  {
    try
    {
      boolean bool1 = this.prefs.isAirplayOverscanned();
      boolean bool2 = this.prefs.isRecordAudio();
      String str = this.prefs.getRecordPath();
      File localFile = new File(str);
      if (!localFile.exists()) {
        localFile.mkdirs();
      }
      if (!localFile.isDirectory())
      {
        Logger.error("AirReceiverProcess", "invalid record path : " + str);
        Toast.makeText(this.context, "invalid record path : " + str, 1).show();
        return;
      }
      AirPlayBridge.setDisplayName(bool1, bool2, str);
    }
    catch (Throwable localThrowable)
    {
      Logger.error("AirReceiverProcess", "", localThrowable);
    }
  }

  /**
   * Pushes every stored setting into the native bridge before a service starts. The order matters
   * because several steps share a setter: setServiceMode takes the service-mode value and then the
   * latency value, and setRetryCount ends with the log level.
   */
  public final void applyAllSettings()
  {
    applyAirPlayHwAddr();
    applyAirPlayName();
    applyCacheDir();
    applyAirPlayConfig();
    applyAirPlayMode();
    applyAirPlayPasscode();
    applyAirPlayPlatform();
    updatePortRange();
    applyAirPlayLogLevel();
    applyRecordingSettings();
    applyDeviceDisplayName();
  }

  /**
   * Reduced set used by the Cast start path: display name and MAC bytes only.
   */
  public final void applySettingsAfterStart()
  {
    applyDeviceDisplayName();
    applyAirPlayHwAddr();
  }

  /**
   * Builds the TXT record for the AirPlay service: the colon-form MAC as device id, feature bits
   * taken from the bridge, and the license key. It registers the record under the stored device
   * name on airPlayPort, which must already be set by the start message.
   */
  public final boolean registerAirPlayMdns()
  {
    String str1 = this.prefs.getAirplayDeviceName();
    Map<String, String> localHashMap = new HashMap<>();
    localHashMap.put("deviceid", this.macAddress);
    localHashMap.put("features", AirPlayBridge.getDeviceName());
    localHashMap.put("flags", "0x4");
    localHashMap.put("model", "AppleTV3,1");
    localHashMap.put("pw", "0");
    localHashMap.put("rmodel", "AirReceiver3,1");
    localHashMap.put("srcvers", "211.3");
    localHashMap.put("pk", LicenseHelper.getLicenseKey());
    String str2 = "_airplay._tcp";
    MdnsRegistrar.register(str2, str2, str1, this.airPlayPort, null, localHashMap);
    return true;
  }

  /**
   * Builds the RAOP TXT record for the AirPlay start path. The instance name is the compact MAC,
   * then '@', then the device name, and the record uses raopPort.
   */
  public final boolean registerRaopMdns()
  {
    String str1 = this.prefs.getAirplayDeviceName();
    HashMap localHashMap = new HashMap();
    localHashMap.put("txtvers", "1");
    localHashMap.put("ch", "2");
    localHashMap.put("cn", "0,1,2,3");
    localHashMap.put("da", "true");
    localHashMap.put("sm", "false");
    localHashMap.put("et", "0,3,5");
    localHashMap.put("md", "0,1,2");
    localHashMap.put("pw", "false");
    localHashMap.put("sv", "false");
    localHashMap.put("sr", "44100");
    localHashMap.put("ss", "16");
    localHashMap.put("tp", "UDP");
    localHashMap.put("vs", "211.3");
    localHashMap.put("vn", "65537");
    localHashMap.put("am", "AppleTV3,1");
    localHashMap.put("rmodel", "AirReceiver3,1");
    localHashMap.put("sf", "0x4");
    localHashMap.put("pk", LicenseHelper.getLicenseKey());
    localHashMap.put("ft", AirPlayBridge.getDeviceName());
    String str2 = "_raop._tcp";
    MdnsRegistrar.register(str2, str2, this.macCompact + "@" + str1, this.raopPort, null, localHashMap);
    return true;
  }

  /**
   * Builds the audio-only RAOP record under the key "_raop._tcp.2" but with service type
   * "_raop._tcp". It uses the incremented MAC and an "(Audio)" name suffix so that it does not
   * collide with the record from registerRaopMdns. The port is airTunesPort.
   */
  public final boolean registerRaopAudioMdns()
  {
    String str1 = this.prefs.getAirplayDeviceName() + "(Audio)";
    HashMap localHashMap = new HashMap();
    localHashMap.put("txtvers", "1");
    localHashMap.put("cn", "0,1");
    localHashMap.put("ch", "2");
    localHashMap.put("ek", "1");
    localHashMap.put("et", "0,1");
    localHashMap.put("sv", "false");
    localHashMap.put("tp", "UDP");
    localHashMap.put("ss", "16");
    localHashMap.put("sr", "44100");
    localHashMap.put("md", "0,1,2");
    localHashMap.put("vn", "3");
    localHashMap.put("da", "true");
    localHashMap.put("pw", "false");
    localHashMap.put("fv", "76400.10");
    localHashMap.put("vs", "105.1");
    localHashMap.put("sf", "0x4");
    localHashMap.put("am", "AirRecever3,1");
    String str2 = "_raop._tcp.2";
    MdnsRegistrar.register(str2, "_raop._tcp", this.macIncremented + "@" + str1, this.airTunesPort, null, localHashMap);
    return true;
  }

  /**
   * Builds the Cast TXT record. The stored DIAL UDN, with its dashes removed, is used as both cd
   * and id. The compact MAC goes in bs and the stored friendly name in fn. A fixed array of extra
   * strings is passed alongside the map.
   */
  public final boolean registerCastMdns()
  {
    String str1 = this.prefs.getChromecastFriendlyName();
    Map<String, String> localHashMap = new HashMap<>();
    // Throws if no DIAL UDN is stored, since replaceAll is called on the returned value.
    String str2 = this.prefs.getChromecastDialUdn().replaceAll("-", "");
    localHashMap.put("bs", this.macCompact);
    localHashMap.put("ca", "4101");
    localHashMap.put("cd", str2);
    localHashMap.put("fn", str1);
    localHashMap.put("ic", "/setup/icon.png");
    localHashMap.put("id", str2);
    localHashMap.put("md", "AirReceiver");
    localHashMap.put("nf", "1");
    localHashMap.put("rm", "");
    localHashMap.put("rmodel", "AirReceiver");
    localHashMap.put("rs", "");
    localHashMap.put("st", "0");
    localHashMap.put("ve", "05");
    String[] arrayOfString = { "%9E5E7C8F47989526C9BCD95D24084F6F0B27C5ED", "E8C28D3C", "CC1AD845", "0F5096E8", "674A0243", "8E6C866D", "35708D08", "96084372" };
    String str3 = "_googlecast._tcp";
    MdnsRegistrar.register(str3, str3, str1, this.castPort, arrayOfString, localHashMap);
    return true;
  }

  /**
   * Each unregister method passes the same key that the matching register call used as its first
   * argument.
   */
  public final void unregisterAirPlayMdns()
  {
    MdnsRegistrar.setHostName("_airplay._tcp");
  }

  public final void unregisterRaopMdns()
  {
    MdnsRegistrar.setHostName("_raop._tcp");
  }

  public final void unregisterRaopAudioMdns()
  {
    MdnsRegistrar.setHostName("_raop._tcp.2");
  }

  public final void unregisterCastMdns()
  {
    MdnsRegistrar.setHostName("_googlecast._tcp");
  }

  /**
   * Returns the app-private "cast" directory (mode 0), which the platform creates if it is
   * missing; it is passed to the Cast service as its working path.
   */
  public final String getCacheDirPath()
  {
    return this.context.getDir("cast", 0).toString();
  }

  /**
   * Creates the multicast lock and the high-performance Wi-Fi lock (mode 3) once, then acquires
   * both on every call. Because both are reference counted, two running services hold two counts.
   * Errors are swallowed, so a failed acquire does not stop the service from starting.
   */
  public final void acquireWifiLocks()
  {
    try
    {
      WifiManager localWifiManager = (WifiManager)this.context.getSystemService("wifi");
      if (this.multicastLock == null)
      {
        this.multicastLock = localWifiManager.createMulticastLock("AirReceiverProcess");
        this.multicastLock.setReferenceCounted(true);
      }
      if (this.wifiLock == null)
      {
        this.wifiLock = localWifiManager.createWifiLock(3, "AirReceiverProcess");
        this.wifiLock.setReferenceCounted(true);
      }
      this.multicastLock.acquire();
      this.wifiLock.acquire();
    }
    catch (Throwable localThrowable) {}
  }

  /**
   * Releases one count of each lock; it runs once per stop path, matching the single acquire in
   * that service's start.
   */
  public final void releaseWifiLocks()
  {
    try
    {
      if (this.multicastLock != null) {
        this.multicastLock.release();
      }
      if (this.wifiLock != null) {
        this.wifiLock.release();
      }
    }
    catch (Throwable localThrowable) {}
  }

  /**
   * Starts BLE advertising of the local address and RAOP port, but only when the OEM flag is on,
   * the RAOP port came out as 7000 and a local address is found.
   */
  public final void mapAirTunesPorts()
  {
    if ((OemConfig.isBleAdvertisingEnabled()) && (this.raopPort == 7000))
    {
      InetAddress localInetAddress = NetUtils.getLocalAddress();
      if (localInetAddress != null) {
        BleAdvertiserUtils.startAdvertising(this.context, localInetAddress, this.raopPort);
      }
    }
  }

  /**
   * Stops BLE advertising whenever the OEM flag is on, whether or not advertising was started.
   */
  public final void unmapPorts()
  {
    if (OemConfig.isBleAdvertisingEnabled()) {
      BleAdvertiserUtils.stopAdvertising(this.context);
    }
  }

  /**
   * Runs at the start of each service start message, before the MAC is resolved and settings are
   * applied.
   */
  public final void stopSessionController()
  {
    this.sessionController.requestActivationCheck();
  }

  @Override
  public double getPosition()
  {
    return AirPlayBridge.getPosition();
  }

  @Override
  public double getDuration()
  {
    return AirPlayBridge.getDuration();
  }

  /**
   * The methods below go straight to the bridges without using the handler thread, so they run on
   * the caller's thread.
   */
  @Override
  public void stopSession(long paramLong)
  {
    AirPlayBridge.setRemoteId(paramLong);
  }

  @Override
  public void setBrightness(long paramLong, float paramFloat)
  {
    AirPlayBridge.setPlaybackRate(paramLong, paramFloat);
  }

  @Override
  public void setVolume(long paramLong, float paramFloat)
  {
    AirPlayBridge.setSessionGain(paramLong, paramFloat);
  }

  @Override
  public void seekPosition(long paramLong, float paramFloat)
  {
    AirPlayBridge.setSessionLevel(paramLong, paramFloat);
  }

  @Override
  public boolean isSupported(String paramString)
  {
    return AirPlayBridge.isCodecSupported(paramString);
  }

  /**
   * Despite its name, this compares the argument with the stored AirPlay password. It returns
   * early when they match, so the native call is skipped. Otherwise it saves the new password and
   * reapplies the passcode and retry-count rules.
   */
  @Override
  public void setTitle(String paramString)
  {
    String str = this.prefs.getAirplayPassword();
    if ((str != null) && (str.equals(paramString))) {
      return;
    }
    this.prefs.setAirplayPassword(paramString);
    applyAirPlayPasscode();
  }

  @Override
  public void setServiceName(String paramString)
  {
    AirPlayBridge.setTrackTitle(paramString);
  }

  @Override
  public void setFeatures(boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3)
  {
    AirPlayBridge.setFlags(paramBoolean1, paramBoolean2, paramBoolean3);
  }

  /**
   * Stores the argument as the AirPlay device name, skipping the work when it is unchanged. Only
   * the native name is updated; the mDNS records pick up the new name at the next start.
   */
  @Override
  public void setPassword(String paramString)
  {
    String str = this.prefs.getAirplayDeviceName();
    if ((str != null) && (str.equals(paramString))) {
      return;
    }
    this.prefs.setAirplayDeviceName(paramString);
    applyAirPlayName();
  }

  /**
   * Stores the argument as the AirPlay security mode and pushes it to setRetryCount, unless it
   * equals the stored mode.
   */
  @Override
  public void setRotation(int paramInt)
  {
    if (paramInt == this.prefs.getAirplaySecMode()) {
      return;
    }
    this.prefs.setAirplaySecMode(paramInt);
    applyAirPlayMode();
  }

  @Override
  public void setMirrorState(long paramLong, int paramInt, boolean paramBoolean)
  {
    AirPlayBridge.applyPlaybackState(paramLong, paramInt, paramBoolean);
  }

  /**
   * Saves the flag through setUseMediacodec, then reapplies the display-name setting to the
   * bridge.
   */
  @Override
  public void setMuted(boolean paramBoolean)
  {
    this.prefs.setUseMediacodec(paramBoolean);
    applyDeviceDisplayName();
  }

  @Override
  public void setAudioLevel(long paramLong, float paramFloat)
  {
    AirPlayBridge.setAudioLevel(paramLong, paramFloat);
  }

  @Override
  public void setCastMode(int paramInt)
  {
    AirplayBridge.setMode(paramInt);
  }

  @Override
  public void setEnabled(boolean paramBoolean)
  {
    AirPlayBridge.setMuted(paramBoolean);
  }

  @Override
  public void setListener(ReceiverListener paramReceiverListener)
  {
    this.callback = paramReceiverListener;
  }

  @Override
  public void setCastVolume(long paramLong, float paramFloat)
  {
    CastBridge.setSessionVolume(paramLong, paramFloat);
  }

  @Override
  public void setCastDisplay(long paramLong, Surface paramSurface)
  {
    CastBridge.setMirrorSurface(paramLong, paramSurface);
  }

  @Override
  public void attachSurface(long paramLong, Surface paramSurface)
  {
    AirPlayBridge.setRenderSurface(paramLong, paramSurface);
  }

  /**
   * Only saves the friendly name; the running Cast service and its mDNS record keep the old name
   * until the next Cast start.
   */
  @Override
  public void setCastDeviceName(String paramString)
  {
    String str = this.prefs.getChromecastFriendlyName();
    if ((str != null) && (str.equals(paramString))) {
      return;
    }
    this.prefs.setChromecastFriendlyName(paramString);
  }

  /**
   * Read by castListener.onCastSupportMediaShell each time it is called, so a change affects the
   * next Cast configuration request.
   */
  @Override
  public void setSupportMediaShell(boolean paramBoolean)
  {
    this.mediaShellSupported = paramBoolean;
  }

  @Override
  public void closeCastScreenSession(long paramLong)
  {
    CastBridge.closeSession(paramLong);
  }

  /**
   * Passes native AirPlay events to callback when one is set. The two screen-record events are
   * dropped. Session-accept requests default to true when no listener is set.
   */
  public AirPlayBridge.AirPlayListener airPlayListener = new AirPlayBridge.AirPlayListener()
  {
    @Override
    public void onAirPlayAudioSessionEnded()
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onAirPlayAudioSessionEnded();
      }
    }

    @Override
    public void onAirPlayAudioSessionStarted()
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onAirPlayAudioSessionStarted();
      }
    }

    @Override
    public void onAirPlayHidePasscodeUI()
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onAirPlayHidePasscodeUI();
      }
    }

    @Override
    public void onAirPlayPhotoSessionEnded(long paramAnonymousLong)
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onAirPlayPhotoSessionEnded(paramAnonymousLong);
      }
    }

    @Override
    public void onAirPlayPhotoSessionStarted(long paramAnonymousLong, String paramAnonymousString1, String paramAnonymousString2)
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onAirPlayPhotoSessionStarted(paramAnonymousLong, paramAnonymousString1, paramAnonymousString2);
      }
    }

    @Override
    public void onAirPlayPlayVideo(long paramAnonymousLong, String paramAnonymousString1, float paramAnonymousFloat, String paramAnonymousString2, String paramAnonymousString3)
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onAirPlayPlayVideo(paramAnonymousLong, paramAnonymousString1, paramAnonymousFloat, paramAnonymousString2, paramAnonymousString3);
      }
    }

    @Override
    public void onAirPlayScreenRecordEnded(boolean paramAnonymousBoolean, String paramAnonymousString) {}

    @Override
    public void onAirPlayScreenRecordStarted(String paramAnonymousString) {}

    @Override
    public void onAirPlayScreenSessionEnded(long paramAnonymousLong)
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onAirPlayScreenSessionEnded(paramAnonymousLong);
      }
    }

    @Override
    public void onAirPlayScreenSessionStarted(long paramAnonymousLong, String paramAnonymousString1, String paramAnonymousString2)
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onAirPlayScreenSessionStarted(paramAnonymousLong, paramAnonymousString1, paramAnonymousString2);
      }
    }

    @Override
    public void onAirPlayScreenVideoSize(long paramAnonymousLong, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3, int paramAnonymousInt4)
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onAirPlayScreenVideoSize(paramAnonymousLong, paramAnonymousInt1, paramAnonymousInt2, paramAnonymousInt3, paramAnonymousInt4);
      }
    }

    @Override
    public void onAirPlaySeekPosition(long paramAnonymousLong, float paramAnonymousFloat)
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onAirPlaySeekPosition(paramAnonymousLong, paramAnonymousFloat);
      }
    }

    // With no listener set, every incoming AirPlay session is accepted.
    @Override
    public boolean onAirPlaySessionAccept(String paramAnonymousString1, String paramAnonymousString2)
    {
      if (AirReceiverThread.this.callback != null) {
        return AirReceiverThread.this.callback.onAirPlaySessionAccept(paramAnonymousString1, paramAnonymousString2);
      }
      return true;
    }

    @Override
    public void onAirPlaySetRate(long paramAnonymousLong, int paramAnonymousInt)
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onAirPlaySetRate(paramAnonymousLong, paramAnonymousInt);
      }
    }

    @Override
    public void onAirPlaySetVolume(long paramAnonymousLong, float paramAnonymousFloat)
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onAirPlaySetVolume(paramAnonymousLong, paramAnonymousFloat);
      }
    }

    @Override
    public void onAirPlayShowPasscodeUI(String paramAnonymousString)
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onAirPlayShowPasscodeUI(paramAnonymousString);
      }
    }

    @Override
    public void onAirPlayShowPhoto(long paramAnonymousLong, String paramAnonymousString1, String paramAnonymousString2)
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onAirPlayShowPhoto(paramAnonymousLong, paramAnonymousString1, paramAnonymousString2);
      }
    }

    @Override
    public void onAirPlaySlideshowSessionEnded(long paramAnonymousLong)
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onAirPlaySlideshowSessionEnded(paramAnonymousLong);
      }
    }

    @Override
    public void onAirPlaySlideshowSessionStarted(long paramAnonymousLong, String paramAnonymousString1, String paramAnonymousString2)
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onAirPlaySlideshowSessionStarted(paramAnonymousLong, paramAnonymousString1, paramAnonymousString2);
      }
    }

    @Override
    public void onAirPlayStop(long paramAnonymousLong)
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onAirPlayStop(paramAnonymousLong);
      }
    }

    @Override
    public void onAirPlayVideoSessionEnded(long paramAnonymousLong)
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onAirPlayVideoSessionEnded(paramAnonymousLong);
      }
    }

    @Override
    public void onAirPlayVideoSessionStarted(long paramAnonymousLong, String paramAnonymousString1, String paramAnonymousString2)
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onAirPlayVideoSessionStarted(paramAnonymousLong, paramAnonymousString1, paramAnonymousString2);
      }
    }

    @Override
    public void onAirTunesSetAlbum(String paramAnonymousString)
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onAirTunesSetAlbum(paramAnonymousString);
      }
    }

    @Override
    public void onAirTunesSetAlbumThumb(byte[] paramAnonymousArrayOfByte)
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onAirTunesSetAlbumThumb(paramAnonymousArrayOfByte);
      }
    }

    @Override
    public void onAirTunesSetArtist(String paramAnonymousString)
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onAirTunesSetArtist(paramAnonymousString);
      }
    }

    @Override
    public void onAirTunesSetTitle(String paramAnonymousString)
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onAirTunesSetTitle(paramAnonymousString);
      }
    }
  };
  /**
   * Cast events: the DMR and platform callbacks do nothing (the duration and position queries
   * return 0), while mirror and media-shell events are passed to callback.
   */
  public CastBridge.CastCallback castListener = new CastBridge.CastCallback()
  {
    @Override
    public void onCastDMRAppLaunched(long paramAnonymousLong, String paramAnonymousString1, String paramAnonymousString2) {}

    @Override
    public void onCastDMRAppStop(long paramAnonymousLong) {}

    @Override
    public double onCastDMRGetDuration(long paramAnonymousLong)
    {
      return 0.0D;
    }

    @Override
    public double onCastDMRGetPosition(long paramAnonymousLong)
    {
      return 0.0D;
    }

    @Override
    public void onCastDMRMediaLoad(long paramAnonymousLong, String paramAnonymousString, boolean paramAnonymousBoolean, double paramAnonymousDouble) {}

    @Override
    public void onCastDMRMediaPause(long paramAnonymousLong) {}

    @Override
    public void onCastDMRMediaPlay(long paramAnonymousLong) {}

    @Override
    public void onCastDMRMediaSeek(long paramAnonymousLong, double paramAnonymousDouble) {}

    @Override
    public void onCastDMRMediaStop(long paramAnonymousLong) {}

    @Override
    public void onCastDMRSetMute(long paramAnonymousLong, boolean paramAnonymousBoolean) {}

    @Override
    public void onCastDMRSetVolume(long paramAnonymousLong, float paramAnonymousFloat) {}

    // Returns the fixed application configuration JSON only when onCastSupportMediaShell is true,
    // and null otherwise.
    @Override
    public String onCastGetCastConfig()
    {
      if (onCastSupportMediaShell()) {
        return "{\"applications\":[{\"resolution_height\":0,\"whitelisting\":{\"headers\":1536,\"private_data\":\"unknown/unknown (unknown, unknown/unknown, )\",\"whitelisted_servers\":[\"*.youtube.com\"],\"device_identification_flags\":6,\"claim_set_template\":{\"youtube:privatedata\":\"${CAST-PRIVATE-DATA}\"}},\"uses_ipc\":true,\"display_name\":\"YouTube\",\"app_id\":\"233637DE\",\"url\":\"https://www.youtube.com/tv?castv=2.0\"},{\"resolution_height\":0,\"whitelisting\":{\"headers\":1536,\"private_data\":\"unknown/unknown (unknown, unknown/unknown, )\",\"whitelisted_servers\":[\"*.youtube.com\"],\"device_identification_flags\":6,\"claim_set_template\":{\"youtube:privatedata\":\"${CAST-PRIVATE-DATA}\"}},\"uses_ipc\":true,\"display_name\":\"YouTube Music\",\"app_id\":\"2DB7CC49\",\"url\":\"https://www.youtube.com/tv?castv=2.0&theme=m\"},{\"resolution_height\":0,\"whitelisting\":{\"headers\":1536,\"private_data\":\"unknown/unknown (unknown, unknown/unknown, )\",\"whitelisted_servers\":[\"*.youtube.com\"],\"device_identification_flags\":6,\"claim_set_template\":{\"youtube:privatedata\":\"${CAST-PRIVATE-DATA}\"}},\"uses_ipc\":true,\"display_name\":\"YouTube Gaming\",\"app_id\":\"D6EE3348\",\"url\":\"https://www.youtube.com/tv?castv=2.0&theme=g\"},{\"resolution_height\":0,\"whitelisting\":{\"headers\":1536,\"private_data\":\"unknown/unknown (unknown, unknown/unknown, )\",\"whitelisted_servers\":[\"*.youtube.com\"],\"device_identification_flags\":6,\"claim_set_template\":{\"youtube:privatedata\":\"${CAST-PRIVATE-DATA}\"}},\"uses_ipc\":true,\"display_name\":\"YouTube K\",\"app_id\":\"0354A290\",\"url\":\"https://www.youtube.com/tv?castv=2.0&theme=k\"}]}";
      }
      return null;
    }

    @Override
    public void onCastMediaShellAppLaunched(long paramAnonymousLong, String paramAnonymousString1, String paramAnonymousString2, String paramAnonymousString3, String paramAnonymousString4)
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onCastMediaShellAppLaunched(paramAnonymousLong, paramAnonymousString1, paramAnonymousString2, paramAnonymousString3, paramAnonymousString4);
      }
    }

    @Override
    public void onCastMediaShellAppStop(long paramAnonymousLong, String paramAnonymousString)
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onCastMediaShellAppStop(paramAnonymousLong, paramAnonymousString);
      }
    }

    @Override
    public void onCastMirrorAppLaunched(long paramAnonymousLong, String paramAnonymousString1, String paramAnonymousString2)
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onCastMirrorAppLaunched(paramAnonymousLong, paramAnonymousString1, paramAnonymousString2);
      }
    }

    @Override
    public void onCastMirrorAppStop(long paramAnonymousLong)
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onCastMirrorAppStop(paramAnonymousLong);
      }
    }

    // With no listener set, incoming Cast mirror sessions are accepted; the media-codec query
    // below returns 0 in that case.
    @Override
    public boolean onCastMirrorSessionAccept(long paramAnonymousLong, String paramAnonymousString1, String paramAnonymousString2)
    {
      if (AirReceiverThread.this.callback != null) {
        return AirReceiverThread.this.callback.onCastMirrorSessionAccept(paramAnonymousLong, paramAnonymousString1, paramAnonymousString2);
      }
      return true;
    }

    @Override
    public void onCastMirrorSetVideoSize(long paramAnonymousLong, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3)
    {
      if (AirReceiverThread.this.callback != null) {
        AirReceiverThread.this.callback.onCastMirrorSetVideoSize(paramAnonymousLong, paramAnonymousInt1, paramAnonymousInt2, paramAnonymousInt3);
      }
    }

    @Override
    public int onCastMirrorUseMediaCodec(long paramAnonymousLong)
    {
      if (AirReceiverThread.this.callback != null) {
        return AirReceiverThread.this.callback.onCastMirrorUseMediaCodec(paramAnonymousLong);
      }
      return 0;
    }

    @Override
    public void onCastPlatformInvalidSystemTime() {}

    @Override
    public void onCastPlatformSetMute(long paramAnonymousLong, boolean paramAnonymousBoolean) {}

    @Override
    public void onCastPlatformSetVolume(long paramAnonymousLong, float paramAnonymousFloat) {}

    // True only when both the OEM build flag and the mediaShellSupported field allow it.
    @Override
    public boolean onCastSupportMediaShell()
    {
      return (OemConfig.isMediaShellSupported()) && (AirReceiverThread.this.mediaShellSupported);
    }
  };
  /**
   * Runs on the handler thread, one message at a time, so start and stop steps for the same
   * service never interleave. Codes 100/101 cover AirPlay, 140/141 the audio-only RAOP service and
   * 400/401 Cast. Every known code returns true; an unknown code returns false.
   */
  public android.os.Handler.Callback messageCallback = new android.os.Handler.Callback()
  {
    @Override
    public boolean handleMessage(Message paramAnonymousMessage)
    {
      switch (paramAnonymousMessage.what)
      {
      default:
        return false;
      // Settings are reapplied on every start request, even when AirPlay is already running; only
      // the port lookup and registration are skipped.
      case 100: 
        if (!OemConfig.isAirPlaySupported())
        {
          Logger.error("AirReceiverProcess", "AirPlay Not Support");
          return true;
        }
        AirReceiverThread.this.stopSessionController();
        AirReceiverThread.this.resolveMacAddress();
        AirReceiverThread.this.applyAllSettings();
        String str4 = AirReceiverThread.this.prefs.getAirplayDeviceName();
        if (!AirReceiverThread.this.airPlayRunning)
        {
          Logger.debug("AirReceiverProcess", "start airplay! deviceName=" + str4);
          AirReceiverThread.this.acquireWifiLocks();
          // Searches only the range 7000 to 7000. setSupportedCodes then fills the array with the
          // chosen RAOP port at index 0 and the AirPlay port at index 1, and both are needed
          // before the mDNS records are built.
          AirPlayBridge.findFreePortInRange(AirReceiverThread.this.context, 7000, 7000);
          int[] arrayOfInt = new int[2];
          AirPlayBridge.setSupportedCodes(arrayOfInt);
          AirReceiverThread.this.raopPort = arrayOfInt[0];
          AirReceiverThread.this.airPlayPort = arrayOfInt[1];
          AirReceiverThread.this.airPlayRunning = true;
          // Each service start calls MdnsRegistrar.acquire once, and its stop calls release once,
          // so the calls stay paired across all three services.
          MdnsRegistrar.acquire(AirReceiverThread.this.context);
          AirReceiverThread.this.registerRaopMdns();
          AirReceiverThread.this.registerAirPlayMdns();
          AirReceiverThread.this.mapAirTunesPorts();
        }
        return true;
      // Does nothing unless AirPlay is running. It closes the native connection before removing
      // both records, and clears the flag last so that a later start message runs the full setup
      // again.
      case 101: 
        if (AirReceiverThread.this.airPlayRunning)
        {
          Logger.debug("AirReceiverProcess", "stop airplay!");
          AirPlayBridge.closeConnection();
          AirReceiverThread.this.unregisterRaopMdns();
          AirReceiverThread.this.unregisterAirPlayMdns();
          MdnsRegistrar.release();
          AirReceiverThread.this.unmapPorts();
          AirReceiverThread.this.releaseWifiLocks();
          AirReceiverThread.this.airPlayRunning = false;
        }
        return true;
      case 140: 
        if (!OemConfig.isAirTunesSupported())
        {
          Logger.error("AirReceiverProcess", "AirTunes Not Support");
          return true;
        }
        AirReceiverThread.this.stopSessionController();
        AirReceiverThread.this.resolveMacAddress();
        AirReceiverThread.this.applyAllSettings();
        String str3 = AirReceiverThread.this.prefs.getAirplayDeviceName();
        if (!AirReceiverThread.this.airTunesRunning)
        {
          Logger.debug("AirReceiverProcess", "start airtunes! deviceName=" + str3);
          AirReceiverThread.this.acquireWifiLocks();
          // Asks for a free port starting from 6000; the result becomes the port in the audio-only
          // RAOP record.
          AirReceiverThread.this.airTunesPort = AirPlayBridge.findFreePort(AirReceiverThread.this.context, 6000);
          AirReceiverThread.this.airTunesRunning = true;
          MdnsRegistrar.acquire(AirReceiverThread.this.context);
          AirReceiverThread.this.registerRaopAudioMdns();
        }
        return true;
      // Does nothing unless the audio-only service is running. It resets the native session,
      // removes its record and releases one mDNS and one lock count.
      case 141: 
        if (AirReceiverThread.this.airTunesRunning)
        {
          Logger.debug("AirReceiverProcess", "stop airtunes!");
          AirPlayBridge.resetSession();
          AirReceiverThread.this.unregisterRaopAudioMdns();
          MdnsRegistrar.release();
          AirReceiverThread.this.releaseWifiLocks();
          AirReceiverThread.this.airTunesRunning = false;
        }
        return true;
      case 400: 
        if (!OemConfig.isCastSupported())
        {
          Logger.error("AirReceiverProcess", "Cast Not Support");
          return true;
        }
        AirReceiverThread.this.stopSessionController();
        AirReceiverThread.this.resolveMacAddress();
        // Cast applies only the display name and MAC bytes, not the full AirPlay settings set.
        AirReceiverThread.this.applySettingsAfterStart();
        if (!AirReceiverThread.this.castRunning)
        {
          String str1 = AirReceiverThread.this.getCacheDirPath();
          String deviceUUID = AirReceiverThread.this.prefs.getChromecastDialUdn();
          String deviceName = AirReceiverThread.this.prefs.getChromecastFriendlyName();
          Logger.debug("AirReceiverProcess", "start cast! deviceName=" + deviceName);
          AirReceiverThread.this.acquireWifiLocks();
          // Starts the Cast service with the app-private directory, friendly name, DIAL UDN and
          // the fixed ports 8008 and 8009. getCastPorts then reports the ports in use, and index 1
          // becomes the advertised castPort.
          CastBridge.startCastService(AirReceiverThread.this.context,
                  str1, deviceName, deviceUUID, CAST_PORT, CAST_CONTROL_PORT);
          int[] arrayOfInt = new int[2];
          CastBridge.getCastPorts(arrayOfInt);
          AirReceiverThread.this.castPort = arrayOfInt[1];
          AirReceiverThread.this.castRunning = true;
          MdnsRegistrar.acquire(AirReceiverThread.this.context);
          AirReceiverThread.this.registerCastMdns();
        }
        return true;
      // Does nothing unless Cast is running. It shuts the Cast service down before removing its
      // mDNS record, then releases one mDNS and one lock count and clears the flag.
      case 401: 
        if (AirReceiverThread.this.castRunning)
        {
          Logger.debug("AirReceiverProcess", "stop cast!");
          CastBridge.shutdownCast();
          AirReceiverThread.this.unregisterCastMdns();
          MdnsRegistrar.release();
          AirReceiverThread.this.releaseWifiLocks();
          AirReceiverThread.this.castRunning = false;
        }
        return true;
      }
    }
  };
}
