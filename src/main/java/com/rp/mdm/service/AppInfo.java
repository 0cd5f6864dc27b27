package com.rp.mdm.service;

import android.graphics.drawable.Drawable;

/**
 * An installed app as MDMManager.getInstallApp lists it: label, icon and package name.
 */
public class AppInfo {
    public String appName;
    public Drawable appIcon;
    public String packName;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }
}
