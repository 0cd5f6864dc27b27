/*
 * Static helpers for the server process: USB and input-device classification, network interface
 * queries (IP, MAC, netmask, broadcast), locale and permission helpers, foreground-service
 * startup, H.264 key-frame detection, and a set of intent action names. Process-wide state lives
 * in static fields: setUserList stores the user map that isMute later reads, the rotations map
 * holds per-key rotations, and plain flags record camera-server and moderator state. Several MAC
 * helpers run `ifconfig -a`, parse its text and always release the process through closeQuietly.
 * On boards where isT982 is true, MAC values stored in SPHelper are used before the ifconfig
 * fallback. The Util.get() singleton carries the only instance state: the fps counters and the
 * trial model list.
 */
package com.quatalio.astros_server.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.os.UserManager;
import android.provider.Settings;
import android.util.Log;
import android.view.InputDevice;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;

import com.quatalio.astros_server.beamOp.ErrorCode;
import com.quatalio.astros_server.miraair.BOActivity;
import com.quatalio.astros_server.miraair.service.BOServerService;
import com.blankj.utilcode.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost every member is static; only the fps counters, actions() and isTrialVersion/trialModels
 * need an instance, normally the one from get().
 */
public class Util {

    /**
     * Start of the current fps measuring window, taken at construction and moved forward each time
     * fps() logs a rate.
     */
    public long lastFrameTime = SystemClock.uptimeMillis();
    /**
     * Milliseconds from the window start to the latest fps() call; it is recomputed on every call,
     * not accumulated.
     */
    public long frameIntervalMillis = 0;
    /**
     * Frames counted since the window start; reset to 0 each time a rate is logged.
     */
    public int frameCount = 0;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards. The
     * constructor is public, so an object made with new has its own counters and its own trial
     * list.
     */
    public static Util get() {
        if (instance == null) {
            instance = new Util();
        }

        return instance;
    }

    /**
     * Call once per rendered or received frame. Each call counts the frame, and once more than
     * 1000 ms have passed since the window start it logs the rate and opens a new window.
     */
    public void fps() {
        long currentTime = SystemClock.uptimeMillis();
        frameIntervalMillis = currentTime - lastFrameTime;
        frameCount++;
        if (frameIntervalMillis > 1000) {  // 1초당 프레임 수를 계산합니다.
            // The rate is frames divided by elapsed seconds. For example, 61 frames over 1016 ms
            // gives 61 / 1.016 ≈ 60.0.
            Log.d(TAG, "frame rate:" + (frameCount  / (frameIntervalMillis /1000f)));
            lastFrameTime = currentTime;
            frameCount = 0;
        }
    }

    private final static String TAG = "Util";

    public Util() {}
    /**
     * Backing field for get(); it stays null until get() is first called.
     */
    public static Util instance;
    public static final String KEY_SCREEN_CAPTURE_INTENT = "KEY_SCREEN_CAPTURE_INTENT";

    /**
     * Values compared against the result of the reflective getWifiApState call in getWifiStatus;
     * only WIFI_AP_STATE_ENABLED is checked there.
     */
    public static final int WIFI_AP_STATE_DISABLING = 10;
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLING = 12;
    public static final int WIFI_AP_STATE_ENABLED = 13;
    public static final int WIFI_AP_STATE_FAILED = 14;

    /**
     * Prefix for most custom action strings below, so each of those actions reads NAME + "." +
     * suffix.
     */
    public static final String NAME = "com.quatalio.astros_server.miraair";

    // 기기명 설정
    public static final String ACTION_DEVICE_NAME = NAME + ".DEVICE_NAME_CHANGED";
    /**
     * Each ON/OFF or value/DEFAULT pair below is a separate action string, so a receiver must
     * register both members of a pair.
     */
    public static final String ACTION_DEVICE_NAME_DEFAULT = NAME + ".DEVICE_NAME_DEFAULT";

    // 배경화면 변경
    public static final String ACTION_WALLPAPER = NAME + ".WALLPAPER_CHANGED";
    public static final String ACTION_WALLPAPER_DEFAULT = NAME + ".WALLPAPER_DEFAULT";

    // 중재 모드 설정
    public static final String ACTION_MODERATOR_MODE_ON = NAME + ".MODERATOR_MODE_ON";
    public static final String ACTION_MODERATOR_MODE_OFF = NAME + ".MODERATOR_MODE_OFF";

    // 원격 보기 모드 설정
    public static final String ACTION_REMOTE_VIEW_ON = NAME + ".REMOTE_VIEW_ON";
    public static final String ACTION_REMOTE_VIEW_OFF = NAME + ".REMOTE_VIEW_OFF";

    // 모두 무음
    public static final String ACTION_WEB_MOD_ALL_MUTE = NAME + ".WEB_MOD_ALL_MUTE";
    public static final String ACTION_WEB_MOD_ALL_UNMUTE = NAME + ".WEB_MOD_ALL_UNMUTE";

    // 로그인 코드
    public static final String ACTION_LOGIN_CODE_DISABLE = NAME + ".LOGIN_CODE_DISABLE";
    public static final String ACTION_LOGIN_CODE_RANDOM = NAME + ".LOGIN_CODE_RANDOM";
    public static final String ACTION_LOGIN_CODE_FIXED = NAME + ".LOGIN_CODE_FIXED";

    /**
     * A platform action string, so it carries no NAME prefix.
     */
    public static final String ACTION_STREAM_DEVICES_CHANGED = "android.media.STREAM_DEVICES_CHANGED_ACTION";

    // 연결 정보 보기 설정
    public static final String ACTION_CONNECTION_INFO_ON = NAME + ".CONNECTION_INFO_ON";
    public static final String ACTION_CONNECTION_INFO_OFF = NAME + ".CONNECTION_INFO_OFF";

    // 로그 파일 저장 설정
    public static final String ACTION_SAVE_LOG_ON = NAME + ".SAVE_LOG_ON";
    public static final String ACTION_SAVE_LOG_OFF = NAME + ".SAVE_LOG_OFF";
    public static final String SAVE_LOG_DIR = "/sdcard/ASTROS/LOG/";

    public static final String ACTION_AMS_MESSAGE_CREATE = NAME + ".AMS_MESSAGE_CREATE";
    public static final String ACTION_AMS_MESSAGE_UPDATE = NAME + ".AMS_MESSAGE_UPDATE";
    public static final String ACTION_AMS_MESSAGE_DELETE = NAME + ".AMS_MESSAGE_DELETE";

    public static final String ACTION_TOAST_STATION_INFO = NAME + ".TOAST_STATION_INFO";
    public static final String ACTION_TOAST_RECEIVER_INFO = NAME + ".TOAST_RECEIVER_INFO";
    public static final String ACTION_TOAST_MESSAGE = NAME + ".TOAST_MESSAGE";

    public static final String ACTION_START_ASTROS_SERVICE = NAME + ".START_ASTROS_SERVICE";
    public static final String ACTION_STOP_ASTROS_SERVICE = NAME + ".STOP_ASTROS_SERVICE";
    public static final String ACTION_START_ASTROS_SERVER = NAME + ".START_ASTROS_SERVER";

    public static final String ACTION_POD_PAIRING = NAME + ".POD_PAIRING";
    public static final String ACTION_POD_PAIRING_FINISH = NAME + ".POD_PAIRING_FINISH";
    public static final String ACTION_POD_PAIRING_FAIL = NAME + ".POD_PAIRING_FAIL";

    public static final String ACTION_POD_UPDATE = NAME + ".POD_UPDATE";
    public static final String ACTION_POD_UPDATE_FINISH = NAME + ".POD_UPDATE_FINISH";
    public static final String ACTION_POD_UPDATE_FAILED = NAME + ".POD_UPDATE_FAILED";

    /**
     * These two use the "com.quatalio." prefix, not NAME, so matching actions by the NAME prefix
     * misses them.
     */
    public static final String ACTION_ASTROS_UVC_CONNECTED = "com.quatalio.ASTROS_UVC_CONNECTED";
    public static final String ACTION_ASTROS_UVC_DISCONNECTED = "com.quatalio.ASTROS_UVC_DISCONNECTED";

    // ASTROS  스테이션 디버깅
    public static final String ACTION_ASTROS_DEBUG = "astros.debug";
    /**
     * Bare action strings with no package prefix.
     */
    public static final String ACTION_REMOTE_VIEW_DEBUG = "remote_view.debug";

    public static final String ACTION_FINISH_ACTIVITY = NAME + ".FINISH_ACTIVITY";

    public static final String PERSONA_ANDROID_9_BROAD_TYPE = "XMH811B";
    public static final String PERSONA_ANDROID_11_BROAD_TYPE = "XMA311D2A-2-V1";
    /**
     * isT982 compares both T982 values against SPHelper's productVendorModel. isTrialVersion adds
     * the same two literals to its own list, so changing a value here does not change that list.
     */
    public static final String PERSONA_ANDROID_13_T982_PRODUCT_VENDOR_MODEL = "t982_ar301";
    public static final String PERSONA_ANDROID_11_T982_PRODUCT_VENDOR_MODEL = "t982_ar31b3";
    /**
     * isT982 matches this value with equals against productModelName, while isTrialVersion checks
     * whether productModelName contains "PROA8".
     */
    public static final String PERSONA_ANDROID_14_A311D2_PRODUCT_VENDOR_MODEL = "PROA8";

    /**
     * checkPermission passes OVERLAY_PERMISSION_CODE to startActivityForResult. requestPermissions
     * uses RECORD_AUDIO_PERMISSION_CODE for whatever permission it asks for, and
     * onRequestPermissionsResult switches on that same code.
     */
    public static final int OVERLAY_PERMISSION_CODE = 1000;
    public static final int RECORD_AUDIO_PERMISSION_CODE = 1001;

    /**
     * Shared map from a caller-chosen key to a rotation value. addRotation, getRotation and
     * removeRotation are its only accessors here, and an absent key reads as 0.
     */
    public static final ArrayMap<String, Integer> rotations = new ArrayMap<>();
    public static final int RTK_DEVICE_VENDOR_ID = 3034;
    public static final int RTK_DEVICE_PRODUCT_ID = 51244;

    public static final String ALARM_GOOGLE_CAST_LATEST_INFO = "GOOGLE_CAT_LATEST_INFO";

    /**
     * Process-wide flags read and written only through the static getters and setters below; each
     * starts false.
     */
    public static boolean clickedApp = false;
    public static boolean cameraServerWork = false;
    public static boolean webModeratorMode = false;

    /**
     * Stays null until setUserList is called. isMute looks entries up by key and reads the boolean
     * "mute" field of each JSON value.
     */
    public static ArrayMap<String, JSONObject> userList;

    /**
     * Returns true as soon as some audio-class interface has an IN (device-to-host) endpoint. A
     * device with no audio interface, or with only OUT endpoints, returns false.
     */
    public static boolean isMicrophone(@NonNull UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO) {
                for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                    UsbEndpoint usbEndpoint = usbInterface.getEndpoint(j);
                    // An IN endpoint carries data from the device to the host, which is what marks
                    // a capture source here.
                    if (UsbConstants.USB_DIR_IN == usbEndpoint.getDirection()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Mirrors isMicrophone but looks for an OUT (host-to-device) endpoint. A headset that has both
     * directions makes both methods return true.
     */
    public static boolean isSpeakerphone(@NonNull UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO) {
                for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                    UsbEndpoint usbEndpoint = usbInterface.getEndpoint(j);
                    if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Only devices that report the Miscellaneous class with subclass 2 at device level are
     * examined. Any other device returns false, even if one of its interfaces is video class.
     */
    public static boolean isUVC(@NonNull UsbDevice device) {
        //Check for camera device (Miscellaneous 클래스, Common Class 서브클래스)
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_MISC &&
                device.getDeviceSubclass() == 2) {
            int configCount = device.getConfigurationCount();
            for (int k = 0; k < configCount; ++k) {
                UsbConfiguration usbConfiguration = device.getConfiguration(k);
                int interfaceCount = usbConfiguration.getInterfaceCount();
                for (int l = 0; l < interfaceCount; ++l) {
                    UsbInterface intf = usbConfiguration.getInterface(l);

                    // A single video-class interface in any configuration is enough; endpoints are
                    // not inspected.
                    if (UsbConstants.USB_CLASS_VIDEO == intf.getInterfaceClass()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Looser than isMicrophone and isSpeakerphone: any audio-class interface counts, whatever its
     * endpoints. So whenever either of those returns true, this one does too.
     */
    public static boolean isUAC(@NonNull UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO) {
                return true;
            }
        }

        return false;
    }

    /**
     * Walks every interface of every configuration and logs the direction and transfer type of
     * each endpoint on HID interfaces at error level. The result depends only on the HID class
     * plus an interrupt endpoint, so any HID interface with an interrupt endpoint returns true.
     */
    public static boolean isMouseOrTouch(@NonNull UsbDevice device) {
        int configCount = device.getConfigurationCount();

        for (int k = 0; k < configCount; ++k) {
            UsbConfiguration usbConfiguration = device.getConfiguration(k);
            int interfaceCount = usbConfiguration.getInterfaceCount();
            for (int l = 0; l < interfaceCount; ++l) {
                UsbInterface intf = usbConfiguration.getInterface(l);

                // Interfaces of other classes are skipped without logging.
                if (UsbConstants.USB_CLASS_HID == intf.getInterfaceClass()) {
                    int ecnt =  intf.getEndpointCount();
                    for (int j = 0; j < ecnt; j++) {
                        UsbEndpoint ep = intf.getEndpoint(j);

                        if (UsbConstants.USB_DIR_IN == ep.getDirection())
                            Log.e(TAG, "UsbConstants.USB_DIR_IN");

                        if (UsbConstants.USB_DIR_OUT == ep.getDirection())
                            Log.e(TAG, "UsbConstants.USB_DIR_OUT");

                        if (UsbConstants.USB_ENDPOINT_XFER_CONTROL == ep.getType())
                            Log.e(TAG, "UsbConstants.USB_ENDPOINT_XFER_CONTROL");

                        if (UsbConstants.USB_ENDPOINT_XFER_ISOC == ep.getType())
                            Log.e(TAG, "UsbConstants.USB_ENDPOINT_XFER_ISOC");

                        if (UsbConstants.USB_ENDPOINT_XFER_BULK == ep.getType())
                            Log.e(TAG, "UsbConstants.USB_ENDPOINT_XFER_BULK");

                        // Returning at the first interrupt endpoint means endpoints after it on
                        // the same interface are never logged.
                        if (UsbConstants.USB_ENDPOINT_XFER_INT == ep.getType()) {
                            Log.e(TAG, "UsbConstants.USB_ENDPOINT_XFER_INT");
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns false when the UserManager service cannot be obtained, so callers treat an unknown
     * state as locked.
     */
    public static boolean isUserUnlocked() {
        UserManager userManager =  (UserManager) Utils.getApp().getSystemService(Context.USER_SERVICE);
        if (userManager == null) {
            return false;
        } else {
            return userManager.isUserUnlocked();
        }
    }

    /**
     * Applies the same filter as findInputDevices to one device id: the device must be real,
     * external, and report one of four pointer sources. An unknown id gives null from getDevice
     * and returns false.
     */
    public static boolean isMouseOrTouch(int deviceId) {

        final InputDevice inputDevice = InputDevice.getDevice(deviceId);
        if (inputDevice != null && !inputDevice.isVirtual() && inputDevice.isExternal()) {
            // Each source constant combines a class bit with a device bit, so the whole constant
            // must be present. A plain touchscreen shares only the pointer class bit with
            // SOURCE_MOUSE and therefore does not match it.
            if ((inputDevice.getSources() & InputDevice.SOURCE_TOUCHSCREEN) ==
                    InputDevice.SOURCE_TOUCHSCREEN ||
                    (inputDevice.getSources() & InputDevice.SOURCE_MOUSE) ==
                            InputDevice.SOURCE_MOUSE ||
                    (inputDevice.getSources() & InputDevice.SOURCE_TOUCHPAD) ==
                            InputDevice.SOURCE_TOUCHPAD ||
                    (inputDevice.getSources() & InputDevice.SOURCE_MOUSE_RELATIVE) ==
                            InputDevice.SOURCE_MOUSE_RELATIVE) {
                // Devices whose name contains "rockchip" are excluded here and in
                // findInputDevices; keep the two filters the same.
                if (inputDevice.getName().contains("rockchip")) {
                    return false;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Returns the ids of every input device that passes the isMouseOrTouch(int) filter, in the
     * order getDeviceIds lists them. The vector is empty when none match.
     */
    public static Vector<Integer> findInputDevices() {
        Vector<Integer> devices = new Vector<>();

        int deviceIds[] = InputDevice.getDeviceIds();

        for (int i = 0; i < deviceIds.length; i++) {
            final InputDevice inputDevice = InputDevice.getDevice(deviceIds[i]);
            // Virtual devices and built-in devices are skipped before the source bits are checked.
            if (inputDevice != null && !inputDevice.isVirtual() && inputDevice.isExternal()) {
                if ((inputDevice.getSources() & InputDevice.SOURCE_TOUCHSCREEN) ==
                        InputDevice.SOURCE_TOUCHSCREEN ||
                        (inputDevice.getSources() & InputDevice.SOURCE_MOUSE) ==
                                InputDevice.SOURCE_MOUSE ||
                        (inputDevice.getSources() & InputDevice.SOURCE_TOUCHPAD) ==
                                InputDevice.SOURCE_TOUCHPAD ||
                        (inputDevice.getSources() & InputDevice.SOURCE_MOUSE_RELATIVE) ==
                                InputDevice.SOURCE_MOUSE_RELATIVE) {
                    if (inputDevice.getName().contains("rockchip")) {
                        continue;
                    }

                    devices.add(inputDevice.getId());
                }
            }
        }

        return devices;
    }


    public static boolean isCameraServerWork() {
        return cameraServerWork;
    }

    public static boolean isWebModeratorMode() {
        return webModeratorMode;
    }

    public static boolean isClickedApp() {
        return clickedApp;
    }

    public static void setCameraServerWork(boolean work) {
        cameraServerWork = work;
    }

    public static void setWebModeratorMode(boolean mode) {
        webModeratorMode = mode;
    }

    public static void setIsClickedApp(boolean clickedApp) {
        Util.clickedApp = clickedApp;
    }

    /**
     * Both methods are implemented in native code, and calling either throws UnsatisfiedLinkError
     * until the library that defines them has been loaded into the process.
     */
    public static native byte[] encrypt(byte[] original);
    public static native byte[] decrypt(byte[] encrypt);

    /**
     * Prefers the lock-screen wallpaper and falls back to the system wallpaper. Returns null when
     * neither file is available, when decoding yields no bitmap, or when any exception is thrown.
     */
    public static Bitmap getCurrentWallpaper() {
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(Utils.getApp());
            // getWallpaperFile returns null when no separate wallpaper exists for that flag, which
            // triggers the FLAG_SYSTEM attempt.
            ParcelFileDescriptor pfd = wallpaperManager.getWallpaperFile(WallpaperManager.FLAG_LOCK);
            if (pfd == null) {
                pfd = wallpaperManager.getWallpaperFile(WallpaperManager.FLAG_SYSTEM);
            }

            if (pfd != null) {
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                // The descriptor is closed right after decoding, and the returned bitmap does not
                // depend on it.
                pfd.close();
                if (bitmap != null) {
                    return bitmap;
                }
            }
        } catch (Exception ignored) {}

        return null;
    }

    /**
     * Packs the bytes with bytesToInts and builds an ARGB_8888 bitmap with row stride equal to
     * width. Returns null for an empty array, and the pixel array must hold at least width*height
     * entries or createBitmap throws.
     */
    public static Bitmap rgba2Bitmap(byte[] rgba, int width, int height) {
        int[] ints = bytesToInts(rgba);
        return ints == null
                ? null
                : Bitmap.createBitmap(ints, 0, width, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Packs each group of four bytes little-endian into one int. For example, bytes
     * {0x11,0x22,0x33,0x44} give 0x44332211, which as an ARGB_8888 color means alpha 0x44, red
     * 0x33, green 0x22 and blue 0x11.
     */
    public static int[] bytesToInts(byte[] src) {
        int length = src.length;
        int[] ints;

        // An empty array returns null. A 1- to 3-byte array passes this check and returns an empty
        // int array instead.
        if (length == 0) {
            return null;
        }

        // Integer division drops trailing bytes: 10 bytes give 2 ints, and the last 2 bytes are
        // ignored.
        int size = length / 4;
        ints = new int[size];

        for (int n = 0; n < size; n++) {
            // Masking each byte with 0xFF stops sign extension; without it, byte 0x80 would fill
            // the upper bits with ones.
            ints[n] = (src[4 * n] & 0xFF) |
                    (src[4 * n + 1] & 0xFF) << 8 |
                    (src[4 * n + 2] & 0xFF) << 16 |
                    (src[4 * n + 3] & 0xFF) << 24;
        }

        return ints;
    }

    /**
     * Collects every distinct HWaddr value from `ifconfig -a` output in first-seen order. Returns
     * an empty vector if the command cannot start.
     */
    public static Vector<String> getMacAll() {
        Vector<String> macs = new Vector<>();
        Process process = null;
        BufferedReader br = null;

        try {
            // The array form of exec runs the program directly without a shell.
            process = Runtime.getRuntime().exec(new String[]{"ifconfig", "-a"});

            br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains("HWaddr")) {
                    // Expects text such as "eth0 Link encap:Ethernet HWaddr AA:BB:CC:DD:EE:FF".
                    // Dropping the 6 letters of "HWaddr" leaves " AA:BB:CC:DD:EE:FF"; the first 18
                    // characters are the space plus the 17-character address, and trim removes the
                    // space.
                    int start = line.indexOf("HWaddr");
                    line = line.substring(start);
                    line = line.substring(6);
                    line = line.substring(0, 18);
                    line = line.trim();

                    // Interfaces that share one hardware address are listed only once.
                    if (!macs.contains(line)) {
                        macs.add(line);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // closeQuietly runs both on success and after an IOException, so the reader is closed
            // and the process destroyed either way.
            closeQuietly(process, br);
        }

        return macs;
    }


    /**
     * The argument is resolved with InetAddress.getByName, so it must be an address literal or a
     * resolvable host name. The interface that owns that address supplies the MAC, formatted as
     * uppercase colon-separated hex. Any exception, including a null hardware address, is logged
     * and returns null.
     */
    public static String getMacByName(String ifName) {
        try {
            // This lookup is shared with getBcastByName, getNetmaskByName and getInterfaceByName,
            // so all four need the same kind of argument.
            InetAddress inetAddress = InetAddress.getByName(ifName);
            if (inetAddress != null) {
                NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddress);
                if (networkInterface != null) {
                    byte[] macBytes = networkInterface.getHardwareAddress();
                    StringBuffer res1 = new StringBuffer();
                    // Each byte is written as two hex digits, with ':' before every byte except
                    // the first.
                    for (int i = 0; i < macBytes.length; i++) {
                        if (i != 0) {
                            res1.append(':');
                        }

                        String s = Integer.toHexString(macBytes[i] & 0xFF);
                        // 0 + s is string concatenation that pads a single digit. Byte 0x0A gives
                        // "a", then "0a", and after toUpperCase "0A".
                        res1.append(s.length() == 1 ? 0 + s : s);
                    }

                    return res1.toString().toUpperCase();
                }
            }
        } catch(Exception ex) {
            Log.e(TAG, "getMacByName host:" + ifName + " ex:" + ex.getMessage());
        }

        return null;
    }

    /**
     * Finds the interface the same way as getMacByName and returns its broadcast address in dotted
     * form, or null on any failure.
     */
    public static String getBcastByName(String ifName) {
        try {
            InetAddress inetAddress = InetAddress.getByName(ifName);
            if (inetAddress != null) {
                NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddress);
                if (networkInterface != null) {
                    InetAddress inetAddr = null;

                    List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
                    // Keeps the broadcast of the last listed address that has one. If none has, the
                    // call below throws and the method returns null.
                    for (InterfaceAddress interfaceAddress : interfaceAddresses) {
                        if (interfaceAddress.getBroadcast() != null) {
                            inetAddr = interfaceAddress.getBroadcast();
                        }
                    }

                    return inetAddr.getHostAddress();
                }
            }
        } catch(Exception ex) {
            Log.e(TAG, "getBcastByName host:" + ifName + " ex:" + ex.getMessage());
        }

        return null;
    }

    /**
     * Finds the interface by address and turns the prefix length of its last IPv4 address into a
     * dotted netmask. Returns null if the lookup fails.
     */
    public static String getNetmaskByName(String ifName) {
        try {
            InetAddress inetAddress = InetAddress.getByName(ifName);
            if (inetAddress != null) {
                NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddress);
                if (networkInterface != null) {
                    short prefix = 24;
                    List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
                    // When several IPv4 addresses are listed, the last one's prefix wins.
                    for (InterfaceAddress interfaceAddress : interfaceAddresses) {
                        if (interfaceAddress.getAddress() instanceof Inet4Address) {
                            prefix = interfaceAddress.getNetworkPrefixLength();
                        }
                    }

                    // Shifting all ones left by (32 - prefix) keeps prefix one-bits at the top.
                    // Prefix 20 gives 0xFFFFF000, which becomes 255.255.240.0.
                    int mask = 0xffffffff;
                    mask = mask << (32 - prefix);
                    // The extra & 0xff is needed because >> on a negative int copies the sign bit.
                    // Without it the first octet of 0xFF000000 would come out as -1, not 255.
                    int netmask_1 = (mask & 0xff000000) >> 24 & 0xff;
                    int netmask_2 = (mask & 0x00ff0000) >> 16 & 0xff;
                    int netmask_3 = (mask & 0x0000ff00) >> 8 & 0xff;
                    int netmask_4 = mask & 0x000000ff;

                    return netmask_1 + "." + netmask_2 + "." + netmask_3 + "." + netmask_4;
                }
            }
        } catch(Exception ex) {
            Log.e(TAG, "getNetworkPrefixLengthByName host:" + ifName + " ex:" + ex.getMessage());
        }

        return null;
    }

    /**
     * Returns the display name, such as "wlan0", of the interface that owns the resolved address,
     * or null when none is found or the lookup throws.
     */
    public static String getInterfaceByName(String ifName) {
        try {
            InetAddress inetAddress = InetAddress.getByName(ifName);
            if (inetAddress != null) {
                NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddress);
                if (networkInterface != null) {
                    return networkInterface.getDisplayName();
                }
            }
        } catch(Exception ex) {
            Log.e(TAG, "getInterfaceByName host:" + ifName + " ex:" + ex.getMessage());
        }

        return null;
    }

    /**
     * Returns eth0's MAC as uppercase colon-separated hex. Returns an empty string when eth0 is
     * missing, has no hardware address, or the query throws.
     */
    public static String getMac() {
        StringBuilder buf = new StringBuilder();
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName("eth0");
            if (networkInterface != null) {
                byte[] macBytes = networkInterface.getHardwareAddress();
                if (macBytes != null) {
                    for (int i = 0; i < macBytes.length; i++) {
                        // %02X formats a negative byte as its unsigned value, so 0xAB gives "AB"
                        // rather than a sign.
                        buf.append(String.format("%02X", macBytes[i]));
                        if (i != macBytes.length - 1) {
                            buf.append(":");
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return buf.toString();
    }

    /**
     * Builds a compact suffix from eth0's MAC without separators. An empty string means eth0 or
     * its address is unavailable.
     */
    public static String getMacForDeviceName() {
        StringBuilder buf = new StringBuilder();
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName("eth0");
            if (networkInterface != null) {
                byte[] macBytes = networkInterface.getHardwareAddress();
                if (macBytes != null) {
                    // Starting at index 3 keeps only the last three bytes of a 6-byte MAC:
                    // AA:BB:CC:DD:EE:FF gives "DDEEFF".
                    for (int i = 3; i < macBytes.length; i++) {
                        buf.append(String.format("%02X", macBytes[i]));
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return buf.toString();
    }

    // ifconfig 출력에서 wlan0의 맥어드레스를 읽는다.
    public static String getMacWlan0() {
        // The result stays "" unless the stored value or the ifconfig parse supplies an address.
        String macWlan0 = "";

        // On boards where isT982 is true, a non-empty stored value is returned without running
        // ifconfig. Other boards always parse the command output.
        if (Util.isT982()) {
            macWlan0 = SPHelper.get().macWlan0_T982();
            if (!macWlan0.isEmpty()) {
                return macWlan0;
            }
        }

        Process process = null;
        BufferedReader br = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"ifconfig", "-a"});

            br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            while ((line = br.readLine()) != null) {
                // The first line that mentions wlan0 must also hold its HWaddr, since the address
                // is cut from that same line as in getMacAll.
                if (line.contains("wlan0")) {
                    int start = line.indexOf("HWaddr");
                    line = line.substring(start);
                    line = line.substring(6);
                    line = line.substring(0, 18);
                    line = line.trim();

                    return line;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(process, br);
        }

        // Reached when no line mentioned wlan0 or the command failed. The value is "" (or the
        // empty stored value on T982 boards).
        return macWlan0;
    }

    /**
     * Returns the last three MAC groups of wlan0, uppercased and joined, for example
     * "aa:bb:cc:dd:ee:ff" gives "DDEEFF". Sources are tried in order: the stored value (the T982
     * one when isT982 is true, otherwise the generic one), then ifconfig.
     */
    public static String getMacWlan0ForDeviceName() {
        String macWlan0 = "";
        String[] macTokens;

        // A stored value must have at least six colon-separated groups; fewer throws
        // ArrayIndexOutOfBoundsException, and this method does not catch it.
        if (Util.isT982()) {
            macWlan0 = SPHelper.get().macWlan0_T982();
            if (!macWlan0.isEmpty()) {
                // Uppercasing happens before splitting, so stored values may be in either case.
                macTokens = macWlan0.toUpperCase().split(":");
                macWlan0 = macTokens[3] + macTokens[4] + macTokens[5];
                return macWlan0;
            }
        }
        else {
            macWlan0 = SPHelper.get().macWlan0();
            if (!macWlan0.isEmpty()){
                macTokens = macWlan0.toUpperCase().split(":");
                macWlan0 = macTokens[3] + macTokens[4] + macTokens[5];
                return macWlan0;
            }
        }

        // Fallback reached only when the applicable stored value is empty; the parse is the same
        // as in getMacWlan0.
        Process process = null;
        BufferedReader br = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"ifconfig", "-a"});

            br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains("wlan0")) {
                    int start = line.indexOf("HWaddr");
                    line = line.substring(start);
                    line = line.substring(6);
                    line = line.substring(0, 18);
                    line = line.trim();

                    macTokens = line.toUpperCase().split(":");
                    macWlan0 = macTokens[3] + macTokens[4] + macTokens[5];
                    return macWlan0;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(process, br);
        }

        return macWlan0;
    }

    /**
     * Builds a JSON summary of every interface that is up and not loopback, keyed "interface0",
     * "interface1", … plus "interfaceSize". Any exception returns null.
     */
    public static String getNetworkInterfacesInfo() {
        try {
            List<NetworkInterface> networkInterfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
            JSONObject json = new JSONObject();

            String ip = "";
            int i = 0;
            for (NetworkInterface networkInterface : networkInterfaceList) {
                // Interfaces that are down or loopback are skipped and do not use up an index.
                if (!networkInterface.isLoopback() && networkInterface.isUp()) {
                    // Defaults for an interface without IPv4: netmask from prefix 24, broadcast
                    // "", and ip reset to "" each time the loop moves to a new interface.
                    short prefix = 24;
                    String netmask;
                    InetAddress inetAddr = null;
                    ip = "";

                    List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
                    // With several IPv4 addresses, the last one supplies ip, prefix and broadcast
                    // together.
                    for (InterfaceAddress interfaceAddress : interfaceAddresses) {
                        if (interfaceAddress.getAddress() instanceof Inet4Address) {
                            prefix = interfaceAddress.getNetworkPrefixLength();
                            inetAddr = interfaceAddress.getBroadcast();

                            ip = interfaceAddress.getAddress().getHostAddress();
                        }
                    }

                    // Same mask arithmetic as getNetmaskByName; prefix 24 gives 255.255.255.0.
                    int mask = 0xffffffff;
                    mask = mask << (32 - prefix);

                    int netmask_1 = (mask & 0xff000000) >> 24 & 0xff;
                    int netmask_2 = (mask & 0x00ff0000) >> 16 & 0xff;
                    int netmask_3 = (mask & 0x0000ff00) >> 8 & 0xff;
                    int netmask_4 = mask & 0x000000ff;

                    netmask = netmask_1 + "." + netmask_2 + "." + netmask_3 + "." + netmask_4;

                    byte[] macBytes = networkInterface.getHardwareAddress();
                    StringBuffer res1 = new StringBuffer();
                    // A null hardware address, as on some virtual interfaces, leaves mac as "".
                    for (int j = 0; macBytes != null && j < macBytes.length; j++) {
                        if (j != 0) {
                            res1.append(':');
                        }

                        String s = Integer.toHexString(macBytes[j] & 0xFF);
                        res1.append(s.length() == 1 ? 0 + s : s);
                    }

                    String mac = res1.toString().toUpperCase();

                    JSONObject interfaceJson = new JSONObject();
                    interfaceJson.putOpt("interface", networkInterface.getDisplayName());
                    interfaceJson.putOpt("ip", ip);
                    interfaceJson.putOpt("netmask", netmask);
                    interfaceJson.putOpt("broadcast", inetAddr != null ? inetAddr.getHostAddress() : "");
                    interfaceJson.putOpt("mac", mac);
                    // Each entry is stored as a JSON string, not a nested object, so readers must
                    // parse "interfaceN" a second time.
                    json.putOpt("interface" + i, interfaceJson.toString());

                    i++;
                }
            }

            // Readers loop from 0 to interfaceSize - 1 to fetch the "interfaceN" keys.
            json.putOpt("interfaceSize", i);
                
            return json.toString();

        } catch (Exception ex) {
            // Logs the failure; the method then returns null, not a partial JSON.
            Log.e(TAG, "getNetworkInterfacesInfo ex:" + ex.getMessage());
        }

        return null;
    }

    /**
     * Queries the Ethernet network type, despite the variable name. Returns true only when that
     * NetworkInfo exists and reports connected.
     */
    public static boolean isEthConnect() {
        ConnectivityManager connect = (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetInfo = connect.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

        return wifiNetInfo != null && wifiNetInfo.isConnected();
    }

    /**
     * Copies the application's current first locale onto the JVM default and onto the given
     * context's resources, including layout direction. Passing an Activity makes its resources
     * follow the application locale.
     */
    public static void setCurrentLocal(Context context) {
        Locale locale = getCurrentLocale();
        Locale.setDefault(locale);

        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);
        config.setLayoutDirection(locale);

        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Reads the first entry of the application's locale list, which is the primary locale in
     * effect.
     */
    public static Locale getCurrentLocale() {
        return Utils.getApp().getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * Fetches a string in a requested locale without changing the service's own resources. It
     * needs BOServerService.get() to return a usable context, and an unknown resource id throws
     * Resources.NotFoundException.
     */
    public static String getLocaleStringResource(Locale requestedLocale, int resourceId) {
        Context metaContext = BOServerService.get();

        // The Configuration copy keeps the service's own configuration object unchanged when the
        // locale is set.
        Configuration config = new Configuration(metaContext.getResources().getConfiguration());
        config.setLocale(requestedLocale);
        metaContext = metaContext.createConfigurationContext(config);

        return metaContext.getText(resourceId).toString();
    }

    /**
     * Muted is the default: a missing user entry, a missing "mute" field, or a non-boolean value
     * all give true. userList must have been set through setUserList first, since a null map
     * throws here.
     */
    public static boolean isMute(String ipPort) {
        boolean mute = true;

        // The entry is looked up twice, once for the null check and once to read it.
        if (Util.userList().get(ipPort) != null) {
            try {
                mute = Util.userList().get(ipPort).getBoolean("mute");
            } catch (Exception e) {
                mute = true;
                e.printStackTrace();
            }
        }

        return mute;
    }

    /**
     * Returns the stored map itself, so changes made by callers are seen by isMute.
     */
    public static ArrayMap<String, JSONObject> userList() {
        return userList;
    }

    /**
     * Returns 0 when neither is active, 1 when the hotspot is enabled and Wi-Fi is off, and 2
     * whenever Wi-Fi is enabled, whatever the hotspot state.
     */
    public static int getWifiStatus() {
        int result = 0;
        WifiManager wm = (WifiManager) Utils.getApp().getSystemService(Context.WIFI_SERVICE);
        try {
            // getWifiApState is not in the public SDK, so it is reached by reflection. Any failure
            // (missing method, invocation error, null result) is printed and leaves result at 0.
            @SuppressLint("PrivateApi") Method method = wm.getClass().getMethod("getWifiApState");
            int tmp = (int)method.invoke(wm);

              // Only WIFI_AP_STATE_ENABLED (13) counts; enabling, disabling and failed states
              // leave 0.
              if (tmp == WIFI_AP_STATE_ENABLED) {
                result = 1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Checked last so that Wi-Fi enabled overrides a hotspot result of 1.
        if(wm.isWifiEnabled()) {
            result = 2;
        }

        return result;
    }

    /**
     * Stores the caller's map by reference; later changes to it are visible through userList() and
     * isMute.
     */
    public static void setUserList(ArrayMap<String, JSONObject> userList) {
        Util.userList = userList;
    }

    public static String getEthIp() {
        return getIp("eth0");
    }

    public static String getBridgeIp() {
        return getIp("br0");
    }

    /**
     * Tries wlan0 through wlan10 (eleven names) in order and returns the first IPv4 address found,
     * or null if none has one.
     */
    public static String getWiFiIp() {
        String ip = null;

        // Each attempt re-enumerates every interface through getIp, so a miss costs up to eleven
        // full scans.
        for (int i = 0; i <= 10; i++) {
            String iface = String.format("wlan%s", i);

            ip = getIp(iface);
            if (ip != null) {
                break;
            }
        }

        return ip;
    }

    /**
     * Matches the interface by exact display name and returns its first non-loopback IPv4 address.
     * Returns null when no such interface or address exists, or when enumeration throws
     * SocketException.
     */
    public static String getIp(String iface) {
        try {

            List<NetworkInterface> networkInterfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : networkInterfaceList) {
                // Names are compared exactly, so "wlan0" does not match "Wlan0" or "wlan0:1".
                if (networkInterface.getDisplayName().equals(iface)) {
                    List<InetAddress> inetAddressList = Collections.list(networkInterface.getInetAddresses());
                    for (InetAddress inetAddress : inetAddressList) {
                        // IPv6 addresses are skipped, so an interface with only IPv6 returns null.
                        if (!inetAddress.isLoopbackAddress()) {
                            if (inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(TAG, "getIp(" +  iface + ") ex:" + ex.getMessage());
        }

        return null;
    }

    /**
     * True only when this package declares sharedUserId "android.uid.system". When no shared user
     * id is set, the null value throws inside the try and the method returns false.
     */
    public static boolean isSharedUserId() {
        boolean isSystem = false;
        try {
            // Flags 0 ask for the basic package info, which includes sharedUserId.
            isSystem = Utils.getApp().getPackageManager().getPackageInfo(Utils.getApp().getPackageName(), 0).sharedUserId.equals("android.uid.system");
        } catch (Exception ignored) {

        }

        return isSystem;
    }

    /**
     * Always uses the foreground variant. Android requires the started service to call
     * startForeground soon after, for example through the startForeground helpers below.
     */
    public static void startService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    /**
     * True for either T982 vendor model, or when the model name is exactly PROA8. getMacWlan0 and
     * getMacWlan0ForDeviceName use this to pick the T982 stored MAC.
     */
    public static boolean isT982() {
        return PERSONA_ANDROID_11_T982_PRODUCT_VENDOR_MODEL.equals(SPHelper.get().productVendorModel()) ||
               PERSONA_ANDROID_13_T982_PRODUCT_VENDOR_MODEL.equals(SPHelper.get().productVendorModel()) ||
               PERSONA_ANDROID_14_A311D2_PRODUCT_VENDOR_MODEL.equals(SPHelper.get().productModelName());
    }

    /**
     * Expects {"errorCode", "data", "message"}. On the success code it posts a ShowAirplayMessage
     * event and returns data. On any other code it logs the message, posts the event, clears the
     * license of the given type and returns "".
     */
    public static String parseBeamOpJSON(String json, int licenseType) {
        String data = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing or non-integer errorCode throws JSONException, so the method returns ""
            // with no event posted and no license cleared.
            int errorCode = jsonObject.getInt("errorCode");
            if (errorCode == ErrorCode.eErrorCodeSuccess.value()) {
                data = jsonObject.getString("data");
                // A missing "data" field throws before this post, so a success response without
                // data also returns "" silently.
                EventBusUtils.post("ShowAirplayMessage", errorCode);
                return data;
            }

            // A missing "message" throws here, which skips both the event post and
            // LicenseKey.clear.
            Log.w(TAG, "error: " + jsonObject.getString("message"));
            EventBusUtils.post("ShowAirplayMessage", errorCode);
            // Clearing happens only after a well-formed error response has been logged and posted.
            LicenseKey.clear(licenseType);
            return "";
        } catch (JSONException e) {
            Log.e(TAG, "json parse error: " + e);
            return data;
        }
    }

    /**
     * Returns a new vector of action strings on each call. It holds every ACTION_ constant above
     * except ACTION_START_ASTROS_SERVER; a new action must be added both as a constant and here to
     * appear in the list.
     */
    public Vector<String> actions() {
        Vector<String> actions = new Vector<>();

        actions.add(Util.ACTION_DEVICE_NAME);
        actions.add(Util.ACTION_DEVICE_NAME_DEFAULT);
        actions.add(Util.ACTION_WALLPAPER);
        actions.add(Util.ACTION_WALLPAPER_DEFAULT);
        actions.add(Util.ACTION_MODERATOR_MODE_ON);
        actions.add(Util.ACTION_MODERATOR_MODE_OFF);
        actions.add(Util.ACTION_REMOTE_VIEW_ON);
        actions.add(Util.ACTION_REMOTE_VIEW_OFF);
        actions.add(Util.ACTION_WEB_MOD_ALL_MUTE);
        actions.add(Util.ACTION_WEB_MOD_ALL_UNMUTE);
        actions.add(Util.ACTION_LOGIN_CODE_DISABLE);
        actions.add(Util.ACTION_LOGIN_CODE_RANDOM);
        actions.add(Util.ACTION_LOGIN_CODE_FIXED);
        actions.add(Util.ACTION_CONNECTION_INFO_ON);
        actions.add(Util.ACTION_CONNECTION_INFO_OFF);
        actions.add(Util.ACTION_SAVE_LOG_ON);
        actions.add(Util.ACTION_SAVE_LOG_OFF);
        actions.add(Util.ACTION_AMS_MESSAGE_CREATE);
        actions.add(Util.ACTION_AMS_MESSAGE_UPDATE);
        actions.add(Util.ACTION_AMS_MESSAGE_DELETE);
        actions.add(Util.ACTION_TOAST_STATION_INFO);
        actions.add(Util.ACTION_TOAST_RECEIVER_INFO);
        actions.add(Util.ACTION_TOAST_MESSAGE);
        actions.add(Util.ACTION_POD_PAIRING);
        actions.add(Util.ACTION_POD_PAIRING_FINISH);
        actions.add(Util.ACTION_POD_PAIRING_FAIL);
        actions.add(Util.ACTION_POD_UPDATE);
        actions.add(Util.ACTION_POD_UPDATE_FINISH);
        actions.add(Util.ACTION_POD_UPDATE_FAILED);
        actions.add(Util.ACTION_ASTROS_UVC_CONNECTED);
        actions.add(Util.ACTION_ASTROS_UVC_DISCONNECTED);
        actions.add(Util.ACTION_START_ASTROS_SERVICE);
        actions.add(Util.ACTION_STOP_ASTROS_SERVICE);
        actions.add(Util.ACTION_STREAM_DEVICES_CHANGED);
        actions.add(Util.ACTION_ASTROS_DEBUG);
        actions.add(Util.ACTION_REMOTE_VIEW_DEBUG);
        actions.add(Util.ACTION_FINISH_ACTIVITY);

        return actions;
    }

    /**
     * Runs a command and copies its standard output to System.out line by line until the process
     * closes it. Standard error is never read.
     */
    public static void printResultsOfRuntimeExec(String str) {
        Process pid = null;
        BufferedReader readBuffer = null;
        try {
            // The single-string form of exec splits on whitespace and starts no shell, so pipes,
            // redirects and quoted arguments are not interpreted.
            pid = Runtime.getRuntime().exec(str);

            readBuffer = new BufferedReader(new InputStreamReader(pid.getInputStream()));

            String line;
            while( (line = readBuffer.readLine()) != null) {
                System.out.println(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(pid, readBuffer);
        }
    }

    /**
     * Closes the reader first, ignoring IOException, then destroys the process. Either argument
     * may be null, which lets every exec helper call it from finally even when exec failed.
     */
    private static void closeQuietly(Process process, BufferedReader reader) {
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (IOException ignored) {
        }
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * Inspects only the first H.264 Annex B NAL unit. It returns true for SPS (type 7) or IDR
     * slice (type 5) and false for PPS (8), other types, missing start codes, or frames shorter
     * than 8 bytes.
     */
    public static boolean isKeyFrame(byte[] frame) {
        // The length guard lets the start-code checks and frame[4] be read without going out of
        // bounds.
        if (frame.length < 8) { return false; }

        Log.d(TAG, "isKeyFrame len:" + frame.length + " " + frame[0] + " " + frame[1] + " " + frame[2] + " " + frame[3]);

        int type = 0;
        // A 3-byte start code 00 00 01 puts the NAL header in frame[3]. A 4-byte code 00 00 00 01
        // fails this test because frame[2] is 0x00, so it falls to the next branch.
        if (frame[0] == 0x00 &&
                frame[1] == 0x00 &&
                frame[2] == 0x01) {
            type = frame[3] & 0x1f;
        } else if (frame[0] == 0x00 &&
                frame[1] == 0x00 &&
                frame[2] == 0x00 &&
                frame[3] == 0x01) {
            // The NAL type is the low 5 bits of the header: 0x67 & 0x1f = 7 (SPS) and 0x65 & 0x1f
            // = 5 (IDR).
            type = frame[4] & 0x1f;
        }

        // I-Frame 여부를 검사한다

        // sps 7
        // pps 8
        // I-Frame 5
        return type == 7 || type == 5;
    }

    /**
     * Checks the permission for this package through the PackageManager of BOActivity.get(), so
     * that activity instance must exist when this is called.
     */
    public static boolean hasPermission(String perm) {
        return PackageManager.PERMISSION_GRANTED == BOActivity.get().getPackageManager().checkPermission(perm, BOActivity.get().getPackageName());
    }

    /**
     * Requests only when the system says no rationale is needed, which is true on the first
     * request and after the user chose "don't ask again". When a rationale is expected, nothing is
     * requested.
     */
    public static void requestPermissions(String permission) {
        // Every request, whatever the permission, uses RECORD_AUDIO_PERMISSION_CODE, so results
        // for any permission arrive under that code.
        if (!BOActivity.get().shouldShowRequestPermissionRationale(permission)) {
            BOActivity.get().requestPermissions(new String[]{permission}, RECORD_AUDIO_PERMISSION_CODE);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RECORD_AUDIO_PERMISSION_CODE:
                for (int grantResult : grantResults) {

                }
                break;
        }
    }

    /**
     * Multiplies by display density and adds 0.5 before truncating, which rounds non-negative
     * values to the nearest pixel. At density 2.0, 10.3 dp gives 21.1, which becomes 21.
     */
    public static int dp2px(float dpValue,Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Negative inputs truncate toward zero after adding 0.5, so they do not round
        // symmetrically.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The inverse of dp2px, rounded the same way: 25 px at density 1.5 gives 16.67 + 0.5 = 17.17,
     * which becomes 17.
     */
    public static int px2dp(float pxValue,Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Opens the overlay-permission settings screen for this package when drawing over other apps
     * is not allowed. The result comes back to the activity's onActivityResult with
     * OVERLAY_PERMISSION_CODE.
     */
    public static void checkPermission(Activity activity) {
        if (!Settings.canDrawOverlays(activity)) {
            activity.startActivityForResult(new Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + activity.getPackageName())),
                    OVERLAY_PERMISSION_CODE);
        }
    }

    /**
     * Builds num characters from SecureRandom: alphanumeric picks from 62 symbols, otherwise from
     * the digits 0-9. A num of zero or less returns "". Leading zeros are kept because the result
     * is a string.
     */
    public static String generateCode(int num, boolean useAlphaNumeric) {
        // The array has 10 digits, 26 lowercase and 26 uppercase letters, so nextInt(62) selects
        // each with equal chance.
        char[] alphaNumbers = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        StringBuilder str = new StringBuilder();
        Random random = new SecureRandom();

        for (int i = 0; i < num; i++) {

            if (useAlphaNumeric) {
                char AlphaNumber = alphaNumbers[random.nextInt(alphaNumbers.length)];
                str.append(AlphaNumber);
            } else {
                // nextInt(10) returns 0-9, and appending the int adds exactly one digit character.
                str.append(random.nextInt(10));
            }
        }

        return str.toString();
    }

    /**
     * Replaces any rotation already stored under the key.
     */
    public static void addRotation(String key, int rotation) {
        rotations.put(key, rotation);
    }

    /**
     * Keys that were never added, or were removed, read as 0.
     */
    public static int getRotation(String key) {
        return rotations.getOrDefault(key, 0);
    }

    public static void removeRotation(String key) {
        rotations.remove(key);
    }

    /**
     * Uses the special-use foreground service type; the three-argument overload takes other types.
     */
    public static void startForeground(Service service, String channelName) {
        startForeground(service, channelName, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
    }

    /**
     * Creates or updates notification channel "1" with the given name, then promotes the service
     * using notification id 1. Every service using this helper shares that channel and id.
     */
    public static void startForeground(Service service, String channelName, int serviceTypes) {
        int sdkVer = Build.VERSION.SDK_INT;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "1");

        String CHANNEL_ID = "1";
        // Creating a channel whose id already exists does not add a second one; the existing
        // channel keeps its settings apart from name and description updates.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(channel);

        // The overload that takes a service type exists from Android Q; older versions use the
        // two-argument call.
        if (sdkVer >= Build.VERSION_CODES.Q) {
            service.startForeground(1, builder.build(), serviceTypes);
        }
        else {
            service.startForeground(1, builder.build());
        }
    }

    /**
     * Returns false for models on the trial list or whose model name contains "PROA8", and true
     * for every other device. Both SPHelper values are logged as they are checked.
     */
    public boolean isTrialVersion() {
        Log.i(TAG, "isTrialVersion, productVendorModel:" + SPHelper.get().productVendorModel());

        // Filled on the first call for each instance and reused afterwards; the two literals equal
        // the T982 vendor model constants above.
        if (trialModels.isEmpty()) {
            trialModels.add("t982_ar31b3");
            trialModels.add("t982_ar301");
        }

        // Compared with contains, so the vendor model must equal one of the listed strings
        // exactly.
        if (trialModels.contains(SPHelper.get().productVendorModel())) {
            return false;
        }

        Log.i(TAG, "isTrialVersion, productModelName:" + SPHelper.get().productModelName());
        // A substring test, so any model name that contains PROA8 counts.
        if (SPHelper.get().productModelName().contains("PROA8")) {
            return false;
        }

        return true;
    }

    /**
     * A raw Vector owned by each instance and filled lazily by isTrialVersion; until then it is
     * empty.
     */
    public final Vector trialModels = new Vector<>();
}
