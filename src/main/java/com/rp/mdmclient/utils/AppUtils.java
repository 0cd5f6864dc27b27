/*
 * Builds the list of launchable installed apps that are reported to the server. getInstallApp
 * first has saveAllInstalledAppIcon write each app's icon as a PNG under the "icon" folder in
 * app-private storage. It then calls createAppInfo for each launchable app, which reads that file
 * back and MD5-hashes it with bytesToHex. The ignoreApps list is checked in both passes, so
 * ignored packages get neither an icon file nor an entry.
 */
package com.rp.mdmclient.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.blankj.utilcode.util.ImageUtils;
import com.rp.mdmclient.bean.AppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppUtils {
    /**
     * Package names left out of both icon saving and the app list; lookups use List.contains, so a
     * name listed twice has the same effect as listing it once.
     */
    public static String[] ignoreApps = {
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
     * Each byte becomes exactly two lowercase hex digits, e.g. 0x0A gives 10 + 256 = 266, which is
     * "10a" in base 16, and substring(1) leaves "0a"; an empty array yields "".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            //bytes[i] & 0xff将byte值无差异转成int,避免java自动类型提升后,会保留高位的符号位
            String temp = Integer.toString((bytes[i] & 0xFF) + 0x100, 16).substring(1);
            hexString.append(temp);
        }
        return hexString.toString();
    }

    /**
     * 在检测app时，根据报名获取icon，并进行MD5加密
     *
     * @param appInfo
     * @param context
     * @return 应用信息，读取图标失败时返回null
     */
    public static AppInfo createAppInfo(Context context, ApplicationInfo appInfo, PackageManager packageManager) {
        // Fields are filled only after the icon file has been hashed, so a null return means no
        // AppInfo is produced for that package.
        AppInfo info = new AppInfo();
        // "0" marks a system app and "1" any other app, including a package that isSysApp cannot
        // find.
        info.appLevel = isSysApp(context, appInfo.packageName) ? "0" : "1";
        info.appName = packageManager.getApplicationLabel(appInfo).toString();
        // The path must match the one saveAllInstalledAppIcon writes; if the file is missing, the
        // FileNotFoundException is an IOException and the method returns null.
        File file = context.getFileStreamPath("icon");
        String path = file.getAbsolutePath() + "/" + appInfo.packageName + ".png";
        File iconFile = new File(path);
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            final FileInputStream fis = new FileInputStream(iconFile);
            try {
            byte[] buffer = new byte[8192];
            int length;
            // Reads in 8 KB chunks until read returns -1, feeding each chunk into the running
            // digest.
            while ((length = fis.read(buffer)) > 0) {
                digest.update(buffer, 0, length);
            }
            } finally {
                fis.close();
            }
            String md5 = bytesToHex(digest.digest());
            info.iconMd5 = md5;
            info.packageName = appInfo.packageName;
            // Yields "" when the package manager no longer knows the package.
            info.versionName = getPakcageVersionName(context, info.packageName);
            //获取总使用时长
            info.totalUsageTime = AppUsageHelper.getStatsInfo(context, appInfo.packageName);
            return info;
        } catch (NoSuchAlgorithmException | IOException e) {
            return null;
        }
    }

    /**
     * 获取已安装应用列表
     *
     * @param context 应用上下文对象
     * @return 应用信息集合
     */
    public static List<AppInfo> getInstallApp(Context context) {
        List<String> ignoreAppList = Arrays.asList(ignoreApps);
        List<AppInfo> appInfos = new ArrayList<>();
        //获取包管理器
        PackageManager packageManager = context.getPackageManager();
        //获取固定条件下的所有可执行应用程序
        List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        // Icons must be on disk before the loop, because createAppInfo hashes the saved file
        // rather than the loaded drawable.
        saveAllInstalledAppIcon(context, installedApps);
        for (ApplicationInfo app : installedApps) {
            // Apps with no launch intent, such as background services, are dropped along with
            // ignored packages.
            if ((packageManager.getLaunchIntentForPackage(app.packageName) == null) || (ignoreAppList.contains(app.packageName)))
                continue;
            AppInfo appInfo=createAppInfo(context, app, packageManager);
            // A null here means the icon file could not be read, so that app is silently omitted.
            if (appInfo == null)
                continue;
            appInfos.add(appInfo);
        }
        return appInfos;
    }

    /**
     * 获取对应包名的应用版本名字
     *
     * @param context     上下文
     * @param packageName 应用所在包名
     * @return 应用的版本
     */
    public static String getPakcageVersionName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 判断是否为系统应用
     */
    public static boolean isSysApp(Context context, String packagename) {
        PackageInfo sys = null;
        try {
            sys = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is treated as a non-system app.
            return false;
        }
        // FLAG_SYSTEM is bit 0, so the masked value can only be 0 or 1 and the comparison with 1
        // tests that bit.
        return (sys.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
    }

    public static boolean saveAllInstalledAppIcon(Context context, List<ApplicationInfo> infos) {
        File file = context.getFileStreamPath("icon");
        // Creates the icon folder on first use; later calls reuse it.
        if (!file.exists()) {
            file.mkdir();
        }
        List<String> ignoreAppList = Arrays.asList(ignoreApps);
        PackageManager pm = context.getPackageManager();
        for (int i = 0; i < infos.size(); i++) {
            ApplicationInfo info = infos.get(i);
            if (ignoreAppList.contains(info.packageName))
                continue;
            File f = new File(file.getAbsolutePath() + "/" + info.packageName + ".png");
            // An existing file is never rewritten, so an icon saved once stays as it is on later
            // calls.
            if (!f.exists()) {
                // Any drawable is rendered to a Bitmap and encoded as PNG at quality 100.
                Bitmap icon = ImageUtils.drawable2Bitmap(info.loadIcon(pm));
                byte[] data = ImageUtils.bitmap2Bytes(icon, Bitmap.CompressFormat.PNG, 100);
                FileOutputStream os = null;
                try {
                    os = new FileOutputStream(f);
                    os.write(data);
                    os.flush();
                    os.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException ignored) {
                        }
                    }
                }

            }

        }
        // Returns true in every case; write failures are only printed and do not change the
        // result.
        return true;
    }

}
