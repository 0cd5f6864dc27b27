/*
 * Central access point for the server's settings, reached through the eagerly built instance. Most
 * values are a setter/getter pair on one SPUtils key, where the getter's second argument is the
 * value returned while nothing is stored. Some answers are fixed in code and never stored. When
 * Util.isSharedUserId() holds, the device name and wlan0 MAC are also copied into Android system
 * properties through SysPropUtil. On T982 hardware the device name is also written to an
 * MDMManager slot, and deviceName() reads these sources back in a fixed order. The class also
 * carries the WpsStatus enum and a field of that type.
 */
package com.quatalio.astros_server.util;

import com.quatalio.astros_server.beamOp.BOServer;
import com.blankj.utilcode.util.SPUtils;
import com.rp.mdm.manager.MDMManager;

import java.io.File;

/**
 * 配置信息
 */
public class SPHelper {
    /**
     * Default key file locations. miracastKeyPath(), chromecastKeyPath() and airplayKeyPath()
     * return the same literal text directly instead of reading these fields, so changing one here
     * does not change what those methods return.
     */
    public static final String AIRPLAY_KEY_PATH_DEFAULT = "/sdcard/Android/data/com.quatalio.astros_server.miraair/files/data/airKey";
    public static final String CHROMECAST_KEY_PATH_DEFAULT = "/sdcard/Android/data/com.quatalio.astros_server.miraair/files/data/gcKey";
    public static final String LOGIN_CODE_DEFAULT = "";
    public static final String MIRACAST_KEY_PATH_DEFAULT = "/sdcard/Android/data/com.quatalio.astros_server.miraair/files/data/mcKey";
    /**
     * Returned by modelName(), which deviceName() also uses to build its fallback name.
     */
    public static final String MODEL_NAME_DEFAULT = "MiraAir";
    public static final String VENDOR_NAME_DEFAULT = "Quatalio";
    /**
     * Value that wallpaper() returns while no wallpaperPath is stored, including right after
     * removeWallpaper().
     */
    public static final String WALLPAPER_PATH_DEFAULT = "astros_wallpaper";
    /**
     * Eagerly built singleton. Every stored setting goes through SPUtils under the one file name
     * "com.quatalio.astros_server.miraair".
     */
    public static final SPHelper instance = new SPHelper();
    /**
     * Ordinal of BOServer.LoginCodeType.DISABLE, used by loginCodeType() when no codeType is
     * stored. Login code types are saved as plain ints, so reordering that enum's constants would
     * change the meaning of values already stored.
     */
    public static final int LOGIN_CODE_TYPE_DEFAULT = BOServer.LoginCodeType.DISABLE.ordinal();


    public static SPHelper get() {
        return instance;
    }


    /**
     * The has...Service methods give fixed answers from code rather than stored settings, and only
     * this one reports false.
     */
    public boolean hasMiracastService() {
        return false;
    }

    public boolean hasGooglecastService() {
        return true;
    }

    public boolean hasAirplayService() {
        return true;
    }

    public boolean hasBeamopService() {
        return true;
    }

    /**
     * Each allowDisable... flag has its own key and reads as false until its setter has stored a
     * value.
     */
    public void setAllowDisableMiracast(boolean isSupport){
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("allowDisableMiracast", isSupport);
    }

    public boolean allowDisableMiracast(){
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getBoolean("allowDisableMiracast", false);
    }

    public void setAllowDisableAirPlay(boolean isSupport){
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("allowDisableAirPlay", isSupport);
    }

    public boolean allowDisableAirPlay(){
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getBoolean("allowDisableAirPlay", false);
    }
    public void setAllowDisableGoogleCast(boolean isSupport){
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("allowDisableGoogleCast", isSupport);
    }

    public boolean allowDisableGoogleCast(){
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getBoolean("allowDisableGoogleCast", false);
    }

    public void setAllowDisableWirelessPresentation(boolean isSupport){
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("allowDisableWirelessPresentation", isSupport);
    }

    public boolean allowDisableWirelessPresentation(){
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getBoolean("allowDisableWirelessPresentation", false);
    }

    /**
     * Fixed answers, not backed by any stored key.
     */
    public boolean isBridgeMode() {
        return false;
    }

    public int wifiMode() {
        return 0;
    }


    /**
     * Writes the name to every place deviceName() may read it: the MDMManager slot numbered by
     * T982SysApiStorage.eStationName's ordinal on T982, the persist.sys.deviceName property when
     * Util.isSharedUserId() holds, and the SPUtils key in every case. Because the SPUtils copy is
     * always written, deviceName() finds a non-empty name there first and skips the slower
     * lookups.
     */
    public void setDeviceName(String value) {
        if (Util.isT982()) {
            MDMManager.getInstance(null).setActivationCode(T982SysApiStorage.eStationName.ordinal(), value);
        }
        if (Util.isSharedUserId()) {
            SysPropUtil.set("persist.sys.deviceName", value);
        }
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("deviceName", value);
    }

    /**
     * Tries sources in order and stops at the first non-empty one: the SPUtils key, then the
     * system property when Util.isSharedUserId() holds, then the MDMManager slot on T982. With
     * nothing found, it returns modelName(), a hyphen and the text from
     * Util.getMacWlan0ForDeviceName(). For example, if that text were 1A2B, the result would be
     * modelName() followed by "-1A2B".
     */
    public String deviceName() {
        String name = SPUtils.getInstance("com.quatalio.astros_server.miraair").getString("deviceName", "");
        if (Util.isSharedUserId() && (name == null || name.isEmpty())) {
            String tmp = SysPropUtil.get("persist.sys.deviceName", "");
            if (tmp != null && !tmp.isEmpty()) {
                name = tmp;
            }
        }

        if (Util.isT982() && (name == null || name.isEmpty())) {
            try {
                // Every call that reaches this branch blocks the calling thread for one second
                // before reading the slot. An interrupt cuts the wait short and is printed, and
                // the read still happens.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String tmp = MDMManager.getInstance(null).getActivationCode(T982SysApiStorage.eStationName.ordinal());
            // A reply beginning with that prefix is treated the same as an empty one, so the
            // fallback name is used instead.
            if (tmp != null && !tmp.isEmpty() && !tmp.startsWith("This index ==>")) {
                name = tmp;
            }
        }
        return name == null || name.isEmpty() ? modelName() + "-"+ Util.getMacWlan0ForDeviceName() : name;
    }


    /**
     * Fixed text, not read from any stored value.
     */
    public String IP() {
        return "0";
    }

    public void setIP(String value) {
    }


    /**
     * With a shared user id, the system property is the only source and the SPUtils copy is not
     * consulted. Otherwise the SPUtils copy is returned, or empty text if it was never set.
     */
    public String macWlan0() {
        if (Util.isSharedUserId()) {
            return SysPropUtil.get("persist.sys.wlan0.mac", "");
        }

        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getString("macWlan0", "");
    }

    /**
     * Always writes the SPUtils copy and, under a shared user id, also the property, so whichever
     * source macWlan0() picks holds the new value.
     */
    public void setMacWlan0(String value) {
        if (Util.isSharedUserId()) {
            SysPropUtil.set("persist.sys.wlan0.mac", value);
        }

        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("macWlan0", value);
    }

    /**
     * Reads a different property from macWlan0(), and only under a shared user id; otherwise the
     * result is empty.
     */
    public String macWlan0_T982() {
        if (Util.isSharedUserId()) {
            return SysPropUtil.get("persist.vendor.rp.wifi.mac", "");
        }

        return "";
    }

    public String vendorName() {
        return VENDOR_NAME_DEFAULT;
    }

    public String modelName() {
        return MODEL_NAME_DEFAULT;
    }

    public String firmwareVer() {
        return "0.0.0.0";
    }

    public void setServiceStatus(boolean isRun) {
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("astrosServiceStatus", isRun);
    }

    /**
     * Reads as true until setServiceStatus() stores a value, whereas isServiceStartStream() starts
     * out false.
     */
    public boolean serviceStatus() {
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getBoolean("astrosServiceStatus", true);
    }

    public void setIsServiceStartStream(boolean isStart) {
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("isServiceStartStream", isStart);
    }

    public boolean isServiceStartStream() {
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getBoolean("isServiceStartStream", false);
    }

    public String miracastKeyPath() {
        return "/sdcard/Android/data/com.quatalio.astros_server.miraair/files/data/mcKey";
    }

    public String googleCastLicenseKey() {
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getString("googleCastLicenseKey", "");
    }

    /**
     * A null argument leaves the stored key untouched. The three license key setters share this
     * rule, and their getters return empty text while nothing is stored.
     */
    public void setGoogleCastLicenseKey(String value) {
        if(value == null)
            return;

        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("googleCastLicenseKey", value);
    }

    public String chromecastKeyPath() {
        return "/sdcard/Android/data/com.quatalio.astros_server.miraair/files/data/gcKey";
    }

    public String airPlayLicenseKey() {
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getString("airPlayLicenseKey", "");
    }

    public void setAirPlayLicenseKey(String value) {
        if(value == null)
            return;

        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("airPlayLicenseKey", value);
    }

    public String airplayKeyPath() {
        return "/sdcard/Android/data/com.quatalio.astros_server.miraair/files/data/airKey";
    }

    public String beamopLicenseKey() {
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getString("beamopLicenseKey", "");
    }

    public void setBeamOpLicenseKey(String value) {
        if(value == null)
            return;

        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("beamopLicenseKey", value);
    }

    /**
     * Stored under the key codeType, while loginCode() and setLoginCode() use codeValue.
     */
    public int loginCodeType() {
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getInt("codeType", LOGIN_CODE_TYPE_DEFAULT);
    }

    public void setLoginCodeType(int v) {
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("codeType", v);
    }

    public String loginCode() {
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getString("codeValue", "");
    }

    public void setLoginCode(String code) {
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("codeValue", code);
    }

    public boolean connectionInfo() {
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getBoolean("connectionInfo", true);
    }

    public void setConnectionInfo(boolean show) {
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("connectionInfo", show);
    }

    /**
     * Reads 0 until a count has been stored.
     */
    public int numberOfProjection() {
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getInt("numOfProjection", 0);
    }

    public void setNumberOfProjection(int count) {
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("numOfProjection", count);
    }

    /**
     * Removing the key, rather than storing an empty value, makes wallpaper() fall back to
     * WALLPAPER_PATH_DEFAULT.
     */
    public void removeWallpaper() {
        SPUtils.getInstance("com.quatalio.astros_server.miraair").remove("wallpaperPath");
    }

    public void setWallpaper(String cmd) {
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("wallpaperPath", cmd);
    }

    public String wallpaper() {
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getString("wallpaperPath", WALLPAPER_PATH_DEFAULT);
    }

    /**
     * Read-only system properties fetched through SysPropUtil. Each returns empty text when the
     * property is unset or the lookup fails.
     */
    public String productVendorModel() {
        return SysPropUtil.get("ro.product.vendor.model", "");
    }

    public String productModelName() {
        return SysPropUtil.get("ro.product.model.name", "");
    }

    public String productBoardType() {
        return SysPropUtil.get("ro.product.board.type", "");
    }

    /**
     * Of the remaining allow flags, moderation mode, force full screen, touch back and login code
     * display read as true while unset; the others read as false.
     */
    public boolean allowModerationMode() {
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getBoolean("allowModerationMode", true);
    }

    public void setAllowModerationMode(boolean value) {
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("allowModerationMode", value);
    }

    public boolean allowRemoteView() {
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getBoolean("allowRemoteView", false);
    }

    public void setAllowRemoteView(boolean value) {
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("allowRemoteView", value);
    }

    public boolean allowForceFullScreen() {
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getBoolean("allowForceFullScreen", true);
    }

    public void setAllowForceFullScreen(boolean value) {
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("allowForceFullScreen", value);
    }

    public boolean allowTouchBack() {
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getBoolean("allowTouchBack", true);
    }

    public void setAllowTouchBack(boolean value) {
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("allowTouchBack", value);
    }

    public boolean wpsIsPaused() {
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getBoolean("wpsIsPaused", false);
    }

    public void setWpsIsPaused(boolean value) {
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("wpsIsPaused", value);
    }

    public boolean allowLoginCode() {
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getBoolean("allowLoginCode", false);
    }

    public void setAllowLoginCode(boolean value) {
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("allowLoginCode", value);
    }

    public boolean allowLoginCodeDisplay() {
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getBoolean("allowLoginCodeDisplay", true);
    }

    public void setAllowLoginCodeDisplay(boolean value) {
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("allowLoginCodeDisplay", value);
    }

    public boolean allowSaveLog() {
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getBoolean("allowSaveLog", false);
    }

    public void setAllowSaveLog(boolean value) {
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("allowSaveLog", value);
    }

    /**
     * Stored under the key softwareUpdate, not under the method's own name; isASDebug() likewise
     * uses astrosDebug.
     */
    public boolean allowSoftwareUpdate() {
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getBoolean("softwareUpdate", false);
    }

    public void setAllowSoftwareUpdate(boolean value) {
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("softwareUpdate", value);
    }

    public boolean allowGroupSharing() {
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getBoolean("allowGroupSharing", false);
    }

    public void setAllowGroupSharing(boolean value) {
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("allowGroupSharing", value);
    }

    public boolean allowFloatingMenu() {
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getBoolean("allowFloatingMenu", false);
    }

    public void setAllowFloatingMenu(boolean value) {
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("allowFloatingMenu", value);
    }

    public boolean isASDebug() {
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getBoolean("astrosDebug", false);
    }

    public void setASDebug(boolean value) {
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("astrosDebug", value);
    }

    public boolean isRemoteViewDebug() {
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getBoolean("remoteViewDebug", false);
    }

    public void setRemoteViewDebug(boolean value) {
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("remoteViewDebug", value);
    }

    /**
     * Uses its own key, randomCodeValue, separate from the codeValue key behind setLoginCode().
     */
    public void setRandomCode(String code) {
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("randomCodeValue", code);
    }

    /**
     * Kept under googlecastLastInfo in this store. SharedPreferenceHelper has methods of the same
     * name that use a different preferences file and key, so the two never see each other's value.
     */
    public String getGoogleCastLatestInfo() {
        return SPUtils.getInstance("com.quatalio.astros_server.miraair").getString("googlecastLastInfo", "");
    }

    public void setGoogleCastLatestInfo(String info) {
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("googlecastLastInfo", info);
    }

    public void enableOTATestEnvironment(boolean enable) {
        SPUtils.getInstance("com.quatalio.astros_server.miraair").put("OTATestEnvironment", enable);
    }

    /**
     * Returns true exactly when something, either a file or a directory, exists at dir. The flag
     * stored by enableOTATestEnvironment() plays no part in the result.
     */
    public boolean isOTATestEnvironment(String dir) {
        boolean enable = false;

        File dstDir = new File(dir);
        if (dstDir.exists())
            enable = true;

        return enable;
    }



    /**
     * WPS status
     */
    public WpsStatus mWpsStatus = WpsStatus.NONE;
    /**
     * Each constant carries the lowercase text that toString() returns; for example, CONNECTED
     * prints as "connected". all() builds a fresh array in declaration order on every call, so
     * changing the returned array does not affect later calls.
     */
    public enum WpsStatus {
        NONE("none"),
        STANDBY("standby"),
        CONNECTED("connected"),
        SHARING("sharing");

        public String value;

        WpsStatus(String s) {
            this.value = s;
        }

        public static WpsStatus[] all() {
            return new WpsStatus[] { NONE, STANDBY, CONNECTED, SHARING };
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    public void setWpsStatus(WpsStatus status) {
    }


}
