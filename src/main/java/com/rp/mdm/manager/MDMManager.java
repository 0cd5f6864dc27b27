/*
 * Wraps the bound AIDL service IRPMDMInterface in a process-wide singleton, so callers get plain
 * method calls for device control such as power, lock password, input source, volume, Wi-Fi,
 * users, timers, backlight and screen recording. initialize() must run first: it binds to the
 * service in package com.rp.mdm, and forwarding methods only reach the service after
 * onServiceConnected stores the stub in mdmInterface and sets serviceReady. Until then, and
 * whenever a call throws RemoteException, each forwarder prints the stack trace and returns a
 * fallback such as null, false, 0 or an empty string, or does nothing if it is void. A caller
 * therefore cannot tell a failure from a real result equal to that fallback. getInstallApp and
 * getUserList work locally through PackageManager and UserManager and do not need the service.
 */
package com.rp.mdm.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.UserInfo;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserManager;
import android.util.Log;

import com.rp.mdm.IRPMDMInterface;
import com.rp.mdm.service.AppInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MDMManager {
    /**
     * Log tag used by several forwarders; some methods below log under other literal tags instead.
     */
    public static final String TAG = MDMManager.class.getSimpleName();

    /**
     * Null until onServiceConnected runs; every forwarder tests it before calling, and initialize
     * skips binding once it is set.
     */
    public IRPMDMInterface mdmInterface;

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a partly constructed object.
     */
    public static volatile MDMManager instance;

    /**
     * Used for bindService, getPackageManager and the UserManager lookup; the singleton keeps the
     * context from the first getInstance call.
     */
    public Context context;

    public MDMManager(Context context) {
        this.context = context;
    }

    /**
     * The unsynchronized first test keeps the common path lock-free, and the second test inside
     * the lock stops two threads that both saw null from each creating an instance. Once instance
     * is set, the context argument of later calls is ignored.
     */
    public static MDMManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MDMManager.class) {
                if (instance == null) {
                    instance = new MDMManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Set to true by onServiceConnected and never reset in this class, so it reports that a
     * connection was made at least once.
     */
    public AtomicBoolean serviceReady = new AtomicBoolean(false);

    public boolean isServiceReady() {
        return serviceReady.get();
    }

    /**
     * bindService returns at once and the stub arrives later on the callback, so calls made right
     * after initialize() find mdmInterface null and fall through to their fallbacks. Poll
     * isServiceReady() before relying on results.
     */
    public void initialize() {
        // 创建服务连接处理对象
        Intent intent = new Intent("com.rp.mdm.service");
        // Naming the package makes the intent explicit; recent Android releases reject bindService
        // with an implicit service intent.
        intent.setPackage("com.rp.mdm");
        // Avoids binding again once a stub is held.
        if (mdmInterface == null) {
            context.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // asInterface returns the local object when the service lives in this process,
                    // otherwise a proxy that marshals each call over the binder.
                    mdmInterface = IRPMDMInterface.Stub.asInterface(service);
                    // Set after the stub is stored, so a thread that reads true through the
                    // AtomicBoolean also sees the non-null mdmInterface.
                    serviceReady.set(true);
                }

                // Leaves mdmInterface and serviceReady unchanged, so later calls still go to the
                // old proxy and surface as RemoteException, which the forwarders catch.
                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Shows the pattern most methods here follow: skip when unbound, forward the call, and swallow
     * RemoteException after printing it.
     */
    public void sleep() {
        if (mdmInterface != null) {
            try {
                mdmInterface.sleep();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void startLockScreen() {
    }

    public void startLockScreenNumberPassword() {
    }

    public void startLockScreenGesturePassword() {
    }

    public void eyeProtectionOpening(boolean status) {
        if (mdmInterface != null) {
            try {
                mdmInterface.eyeProtectionOpening(status);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setLockScreenPassword(String password) {
        if (mdmInterface != null) {
            try {
                mdmInterface.setLockScreenPassword(password);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null both when unbound and on failure, so callers must null-check before comparing
     * the password.
     */
    public String getLockScreenPassword() {
        if (mdmInterface != null) {
            try {
                return mdmInterface.getLockScreenPassword();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 0 is returned when unbound or on failure, so it cannot be told apart from a status of 0
     * reported by the service.
     */
    public int getLockScreenStatus() {
        if (mdmInterface != null) {
            try {
                return mdmInterface.getLockScreenStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setWallPaper(String path) {
        if (mdmInterface != null) {
            try {
                mdmInterface.setWallPaper(path);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setDeviceName(String deviceName) {
        if (mdmInterface != null) {
            try {
                mdmInterface.setDeviceName(deviceName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike most string getters here, the fallback is an empty string rather than null.
     */
    public String getDeviceName() {
        if (mdmInterface != null) {
            try {
                return mdmInterface.getDeviceName();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public String getMotherboardModel() {
        if (mdmInterface != null) {
            try {
                return mdmInterface.getMotherboardModel();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getSystemSoftwareVersion() {
        if (mdmInterface != null) {
            try {
                return mdmInterface.getSystemSoftwareVersion();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getVersionInformation() {
        if (mdmInterface != null) {
            try {
                return mdmInterface.getVersionInformation();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getTouchBoxVersion() {
        if (mdmInterface != null) {
            try {
                return mdmInterface.getTouchBoxVersion();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Falls back to an empty string, like getDeviceName.
     */
    public String getVersion() {
        if (mdmInterface != null) {
            try {
                return mdmInterface.getVersion();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public String getChipModel() {
        if (mdmInterface != null) {
            try {
                return mdmInterface.getChipModel();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getGPUVersion() {
        if (mdmInterface != null) {
            try {
                return mdmInterface.getGPUVersion();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void setSource(String source) {
        if (mdmInterface != null) {
            try {
                mdmInterface.setSource(source);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends data to the service and returns its string reply; null when unbound or on error.
     */
    public String preViewSource(String data) {
        if (mdmInterface != null) {
            try {
                return mdmInterface.preViewSource(data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The map comes straight from the service; null when unbound or on error, so check before
     * iterating.
     */
    public Map<String, String> getInputSource() {
        if (mdmInterface != null) {
            try {
                return mdmInterface.getInputSource();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getCurrentSource() {
        if (mdmInterface != null) {
            try {
                return mdmInterface.getCurrentSource();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Package names dropped from getInstallApp's result, matched by exact string equality; any
     * other package with a launch intent appears in the list.
     */
    public static String[] ignoreApps = new String[]{
            "com.rp.launcher.rpapp_factorymenu",
            "com.rp.uhd",
            "com.android.camera2",
            "mstar.factorymenu.ui",
            "com.mstar.tv.tvplayer.ui",
            "com.bozee.andisplay",
            "com.rp.writenumbertool",
            "com.rp.changesource",
            "com.sohu.inputmethod.sogouoem",
            "com.fqcx.Launcher",
            "com.rp.factorytest",
            "com.skworth.otaupgrade",
            "com.mediatek.AIPQDisplay",
            "com.mediatek.androidbox",
            "com.mediatek.bootvideo",
            "com.mstar.android.tv.disclaimercustomization",
            "com.mtk.bluetooth",
            "mediatek.factorymenu.ui",
            "com.airoha.ble.hid",
            "com.android.documentsui",
            "com.airoha.android.bluetoothlegatt",
            "com.mediatek.wwtv.mediaplayer",
            "com.bozee.remoteserver",
            "com.bozee.dlna.server",
            "com.bozee.andisplay",
            "com.bozee.andisplay.configer",
            "com.android.traceur",
            "com.android.quicksearchbox",
            "com.jrm.localmm",
            "com.mtk.bluetooth.dualmode",
            "com.example.android.bluetoothlegatt",
            "com.android.tv.settings",
            "com.mediatek.bluetooth",
            "com.bozee.usbdisplay",
            "com.droidlogic.FileBrower",
            "com.droidlogic.appinstall",
            "com.rp.launcher"
    };

    /**
     * Builds a launcher-style app list: an installed package becomes an AppInfo only if it has a
     * launch intent and is not in ignoreApps. For example, com.rp.launcher is dropped even though
     * it is launchable, and a package with no launchable activity is dropped whatever its name.
     */
    public List<AppInfo> getInstallApp() {
        // Arrays.asList gives a fixed-size view over ignoreApps, so contains is a linear scan of
        // the array for each installed package.
        List ignoreAppList = Arrays.asList(ignoreApps);
        List<AppInfo> appInfos = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        // This flag also returns packages that were uninstalled with their data kept; the
        // launch-intent test below decides which of them stay.
        List<ApplicationInfo> appInfoList = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (ApplicationInfo appInfo : appInfoList) {
            // Returns null when the package has no launchable activity, which filters out
            // services, libraries and other background-only packages.
            Intent intent = packageManager.getLaunchIntentForPackage(appInfo.packageName);
            if (intent != null && !ignoreAppList.contains(appInfo.packageName)) {
                appInfos.add(createAppInfo(appInfo, packageManager));
            }
        }
        return appInfos;
    }

    /**
     * Loading the label and icon reads each package's resources, so this is the costly step of
     * getInstallApp for long package lists.
     */
    public final AppInfo createAppInfo(ApplicationInfo applicationInfo, PackageManager packageManager) {
        AppInfo infos = new AppInfo();
        // getApplicationLabel falls back to the package name when the app declares no label.
        String appLabel = packageManager.getApplicationLabel(applicationInfo).toString();
        Drawable appIcon = applicationInfo.loadIcon(packageManager);
        infos.setAppName(appLabel);
        infos.setAppIcon(appIcon);
        infos.setPackName(applicationInfo.packageName);
        return infos;
    }

    /**
     * false covers three cases: unbound, RemoteException, or the service reporting it could not
     * kill the process.
     */
    public boolean killProcess(String packageName) {
        if (mdmInterface != null) {
            try {
                return mdmInterface.killProcess(packageName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void startTaskManager() {
    }

    public void setMute(boolean status) {
        if (mdmInterface != null) {
            try {
                mdmInterface.setMute(status);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a boxed Boolean so null can mean unbound or failed, distinct from a real false.
     */
    public Boolean isMute() {
        if (mdmInterface != null) {
            try {
                return mdmInterface.isMute();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 0 is both the fallback and a legal volume, so check isServiceReady() when 0 matters.
     */
    public int getVolume() {
        if (mdmInterface != null) {
            try {
                return mdmInterface.getVolume();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * The service call's result is not read, and this method returns 0 on every path, so its
     * return value says nothing about success.
     */
    public int setVolume(int volume) {
        if (mdmInterface != null) {
            try {
                mdmInterface.setVolume(volume);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public boolean changeUserEnable(boolean status) {
        if (mdmInterface != null) {
            try {
                return mdmInterface.changeUserEnable(status);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * apkPath is handed to the service unchanged; true only when the service reports a successful
     * install.
     */
    public boolean silentInstallApk(String apkPath) {

        if (mdmInterface != null) {
            try {
                return mdmInterface.silentInstallApk(apkPath);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean silentUnInstallApk(String packagerName) {
        if (mdmInterface != null) {
            try {
                return mdmInterface.silentUnInstallApk(packagerName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Both the length and the code go to the service unchanged; any validation happens there.
     */
    public boolean setActivationCode(int length, String activationCode) {
        if (mdmInterface != null) {
            try {
                return mdmInterface.setActivationCode(length, activationCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Falls back to an empty string, not null.
     */
    public String getActivationCode(int length) {
        if (mdmInterface != null) {
            try {
                return mdmInterface.getActivationCode(length);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * The two log lines mark the call and its failure; 0 is returned when unbound or on error.
     */
    public long getBootAllTime() {
        if (mdmInterface != null) {
            try {
                Log.i(TAG, "getBootAllTime: ============>");
                return mdmInterface.getBootAllTime();
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.i(TAG, "getBootAllTime: ==============>" + e);
            }
        }
        return 0;
    }

    /**
     * The log messages spell the name as switchHotpot, so search logs with that spelling.
     */
    public boolean switchHotspot(boolean status) {
        if (mdmInterface != null) {
            try {
                Log.i(TAG, "switchHotpot: ============>");
                return mdmInterface.switchHotspot(status);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.i(TAG, "switchHotpot: ==============>" + e);
            }
        }
        return false;
    }

    public boolean isHotSpotOpen() {
        return false;
    }

    public boolean getOnTimerEnableSystemStartEnable() {
        return false;
    }

    public void getOffTimerEnableSystemStartEnable() {
    }

    public long getSleepTime() {
        return 0;
    }

    public void setSleepTime(long time) {
    }

    /**
     * min, hour and the enable array reach the service unchecked, so an hour of 25 or a null array
     * arrives there as given.
     */
    public void setOnTimerEnableSystemStartTime(int min, int hour, int[] enable) {
        if (mdmInterface != null) {
            try {
                mdmInterface.setOnTimerEnableSystemStartTime(min, hour, enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enables or disables the power-on timer set by setOnTimerEnableSystemStartTime.
     */
    public void setOnTimerEnableSystemStartEnable(boolean status) {
        if (mdmInterface != null) {
            try {
                mdmInterface.setOnTimerEnableSystemStartEnable(status);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same shape as setOnTimerEnableSystemStartTime, forwarded to the power-off timer call.
     */
    public void setOffTimerEnableSystemStartTime(int min, int hour, int[] enable) {
        if (mdmInterface != null) {
            try {
                mdmInterface.setOffTimerEnableSystemStartTime(min, hour, enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enables or disables the power-off timer set by setOffTimerEnableSystemStartTime.
     */
    public void setOffTimerEnableSystemStartEnable(boolean status) {
        if (mdmInterface != null) {
            try {
                mdmInterface.setOffTimerEnableSystemStartEnable(status);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * index is passed through; false when unbound, on failure, or when the service refuses the
     * switch.
     */
    public boolean changeUser(int index) {
        if (mdmInterface != null) {
            try {
                return mdmInterface.changeUser(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Username and password cross the binder as plain strings; false when unbound or on error.
     */
    public boolean addUser(String username, String passwd) {
        if (mdmInterface != null) {
            try {
                return mdmInterface.addUser(username, passwd);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The meaning of status is defined by the service; this method only forwards it.
     */
    public boolean deleteUser(String username, int status) {
        if (mdmInterface != null) {
            try {
                return mdmInterface.deleteUser(username, status);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean openWifi() {
        if (mdmInterface != null) {
            try {
                return mdmInterface.openWifi();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Logs before the call and again on RemoteException.
     */
    public boolean closeWifi() {
        if (mdmInterface != null) {
            try {
                Log.i(TAG, "closeWifi: ============>");
                return mdmInterface.closeWifi();
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.i(TAG, "closeWifi: ==============>" + e);
            }
        }
        return false;
    }

    public boolean isWifiOpen() {
        if (mdmInterface != null) {
            try {
                return mdmInterface.isWifiOpen();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Raw List whose element type comes from the service's interface; null when unbound or on
     * error.
     */
    public List getWifiScanResults() {
        if (mdmInterface != null) {
            try {
                Log.i(TAG, "getWifiScanResult: ============>");
                return mdmInterface.getWifiScanResults();
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.i(TAG, "getWifiScanResult: ==============>" + e);
            }
        }
        return null;
    }

    public boolean connectSpecWifi(String ssid, String passwd) {
        if (mdmInterface != null) {
            try {
                Log.i(TAG, "connectSpecWifi: ============>");
                return mdmInterface.connectSpecWifi(ssid, passwd);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.i(TAG, "connectSpecWifi: ==============>" + e);
            }
        }
        return false;
    }

    /**
     * Only asks the service to open the settings screen; no result comes back.
     */
    public void startWifiSettings() {
        if (mdmInterface != null) {
            try {
                mdmInterface.startWifiSettings();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void startBluetoothSettings() {
        if (mdmInterface != null) {
            try {
                mdmInterface.startBluetoothSettings();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads device users locally through UserManager rather than the service. Any failure, whether
     * the method is missing, access is refused or the call throws, is caught as Exception and
     * yields null, so null means the list could not be read, not that there are no users.
     */
    public List<UserInfo> getUserList() {
        try {
            android.os.UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            // getUsers is hidden API, so it is reached by reflection
            Method method = userManager.getClass().getMethod("getUsers");
            // Unchecked cast: the element type is not verified until a caller reads an element.
            List<UserInfo> result = (List<UserInfo>) method.invoke(userManager);
            Log.i("Taylor", "getUserList: " + result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Taylor", "getUserList: " + e);
        }
        return null;
    }

    /**
     * The requested source is logged before the call so failures can be matched to their input.
     */
    public void setBootSource(String source) {
        if (mdmInterface != null) {
            try {
                Log.i(TAG, "setBootSource: ============>" + source);
                mdmInterface.setBootSource(source);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.i(TAG, "setBootSource: ==============>" + e);
            }
        }
    }

    public boolean otaUpdateSystem() {
        if (mdmInterface != null) {
            try {
                Log.i(TAG, "otaUpdateSystem: ============>");
                return mdmInterface.otaUpdateSystem();
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.i(TAG, "otaUpdateSystem: ==============>" + e);
            }
        }
        return false;
    }

    /**
     * Logs under its own tags rather than TAG; returns an empty string when unbound or on error.
     */
    public String getEthMac() {
        if (mdmInterface != null) {
            try {
                Log.i("taylor", "getEthMac: ============>");
                return mdmInterface.getEthMac();
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.i("taylorxy", "getEthMac: ==============>" + e);
            }
        }
        return "";
    }

    /**
     * Same fallback as getEthMac: an empty string when unbound or on failure.
     */
    public String getWifiMac() {
        if (mdmInterface != null) {
            try {
                Log.i("jordan", "getWifiMac: ============>");
                return mdmInterface.getWifiMac();
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.i("jordan", "getWifiMac: ==============>" + e);
            }
        }
        return "";
    }

    /**
     * flag is forwarded as given; false when unbound or on error.
     */
    public boolean switchWiredNetwork(boolean flag) {
        if (mdmInterface != null) {
            try {
                Log.i(TAG, "switchWiredNetwork: ============>");
                return mdmInterface.switchWiredNetwork(flag);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.i(TAG, "switchWiredNetwork: ==============>" + e);
            }
        }
        return false;
    }

    /**
     * Void call: the caller gets no sign of whether the power-off was accepted.
     */
    public void powerOff() {
        if (mdmInterface != null) {
            try {
                mdmInterface.powerOff();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Void like powerOff; a RemoteException is only printed.
     */
    public void reboot() {
        if (mdmInterface != null) {
            try {
                mdmInterface.reboot();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null fallback, shared with getForgotPasswordProblem2 and getForgotPasswordProblem3.
     */
    public String getForgotPasswordProblem1() {
        if (mdmInterface != null) {
            try {
                return mdmInterface.getForgotPasswordProblem1();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getForgotPasswordProblem2() {
        if (mdmInterface != null) {
            try {
                return mdmInterface.getForgotPasswordProblem2();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getForgotPasswordProblem3() {
        if (mdmInterface != null) {
            try {
                return mdmInterface.getForgotPasswordProblem3();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The language string is forwarded unchanged; nothing is returned.
     */
    public void setLanguage(String language) {
        if (mdmInterface != null) {
            try {
                mdmInterface.setLanguage(language);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the service's result; false when unbound or on error.
     */
    public boolean setFakeEnable(boolean status) {
        if (mdmInterface != null) {
            try {
                return mdmInterface.setFakeEnable(status);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Raw Map from the service; null when unbound or on error.
     */
    public Map getPeripheralList() {
        if (mdmInterface != null) {
            try {
                return mdmInterface.getPeripheralList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 0 is both the fallback and a possible backlight value.
     */
    public int getBacklight() {
        if (mdmInterface != null) {
            try {
                return mdmInterface.getBacklight();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * value is forwarded without range checks; true only when the service reports success.
     */
    public boolean setBacklight(int value) {
        if (mdmInterface != null) {
            try {
                return mdmInterface.setBacklight(value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns true once the call completes without RemoteException, not a value from the service;
     * false when unbound or on failure.
     */
    public boolean setBacklightEnable(boolean status) {
        if (mdmInterface != null) {
            try {
                mdmInterface.setBacklightEnable(status);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * path is interpreted by the service; false when unbound, on error, or when the service
     * reports failure.
     */
    public boolean cutImage(String path) {
        if (mdmInterface != null) {
            try {
                return mdmInterface.cutImage(path);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the service's result; false when unbound or on error.
     */
    public boolean setNetWakeup() {
        if (mdmInterface != null) {
            try {
                return mdmInterface.setNetWakeup();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * index is forwarded as given; its range is decided by the service.
     */
    public boolean setThemeStyle(int index) {
        if (mdmInterface != null) {
            try {
                return mdmInterface.setThemeStyle(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public boolean resetSystem(String type) {
        return false;
    }

    public boolean backEvent() {
        return false;
    }

    public boolean homeEvent() {
        return false;

    }

    /**
     * The package name goes to the service unchanged; false when unbound or on error.
     */
    public boolean dormancyaken(String packagerName) {
        if (mdmInterface != null) {
            try {
                return mdmInterface.dormancyaken(packagerName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;

    }

    /**
     * The duration is passed as a string, so any parsing happens in the service.
     */
    public boolean screenRecording(String time) {
        if (mdmInterface != null) {
            try {
                return mdmInterface.screenRecording(time);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;

    }

    /**
     * Returns the service's result; false when unbound or on error.
     */
    public boolean stopRecording() {
        if (mdmInterface != null) {
            try {
                return mdmInterface.stopRecording();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * status is forwarded with no result returned to the caller.
     */
    public void screenDown(boolean status) {
        if (mdmInterface != null) {
            try {
                mdmInterface.screenDown(status);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
