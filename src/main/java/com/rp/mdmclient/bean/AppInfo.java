package com.rp.mdmclient.bean;

/**
 * An installed app as AppUtils reports it: level ("0" system, "1" other), name, icon md5, package,
 * version and total foreground time in milliseconds.
 */
public class AppInfo {
    public String appLevel;
    public String appName;
    public String iconMd5;
    public String packageName;
    public String versionName;
    public long totalUsageTime;
}
