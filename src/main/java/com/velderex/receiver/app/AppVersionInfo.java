/*
 * Reads the host app's package info (version code, version name, label, description) and formats
 * it as a version string. A single static instance is created on first use through getInstance.
 * loadAppInfo caches the AppInfo2 it builds. formatVersion and getVersionString read from that
 * cache, and when the package lookup fails they fall back to a "(no info)" string.
 */
package com.velderex.receiver.app;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public class AppVersionInfo {
  public Resources resources;
  public Activity activity;
  public AppInfo2 appInfo = null;

  public static AppVersionInfo instance;

  /**
   * Version string format
   */
  public enum VersionFormat {
    NONE,
    SIMPLE,
    DEBUG;

    public static VersionFormat[] getAll() {
      // Builds a new array on every call, so callers cannot change a shared one.
      return new VersionFormat[] { NONE, SIMPLE, DEBUG };
    }
  }

  /**
   * Load application info
   *
   * @return app info
   */
  public AppInfo2 loadAppInfo() {
    // Once loaded, the info is reused. A failed lookup leaves appInfo null, so the next call tries
    // again.
    if (appInfo != null) {
      return appInfo;
    }
    PackageManager pm = activity.getPackageManager();
    String packageName = activity.getPackageName();
    try {
      appInfo = new AppInfo2();
      PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
      appInfo.versionCode = packageInfo.versionCode;
      appInfo.versionName = packageInfo.versionName;
      ApplicationInfo applicationInfo = packageInfo.applicationInfo;
      if (applicationInfo != null) {
        // A resource ID of 0 means the manifest has no label or description, and the field stays
        // null.
        if (applicationInfo.labelRes != 0) {
          appInfo.label = resources.getText(applicationInfo.labelRes);
        }
        if (applicationInfo.descriptionRes != 0) {
          appInfo.description = resources.getText(applicationInfo.descriptionRes);
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      appInfo = null;
    }
    return appInfo;
  }

  /**
   * Retrieves the shared instance.
   */
  public static AppVersionInfo getInstance(Activity activity) {
    // Not synchronized. The first Activity passed in is kept and reused, and later arguments are
    // ignored.
    if (instance == null) {
      instance = new AppVersionInfo(activity);
    }
    return instance;
  }

  /**
   * Format version string. DEBUG returns: label v1.0.1 (11), otherwise: v1.0.1
   *
   * @return formatted version
   */
  public String formatVersion(VersionFormat format) {
    String packageName = activity.getPackageName();
    AppInfo2 appInfo = loadAppInfo();
    if (appInfo == null) {
      return String.format("%s (no info)", packageName);
    }
    CharSequence label = appInfo.label;
    // Missing values become placeholders. Example: with no label and no version name, DEBUG gives
    // "? v?.? (11)" for version code 11.
    if (label == null) {
      label = "?";
    }
    int versionCode = appInfo.versionCode;
    CharSequence versionName = appInfo.versionName;
    if (versionName == null) {
      versionName = "?.?";
    }
    // NONE and SIMPLE both give the short "v" + versionName form.
    if (format == VersionFormat.DEBUG) {
      return String.format("%s v%s (%d)", label, versionName, versionCode);
    } else {
      return String.format("v%s", versionName);
    }
  }

  /**
   * Constructor
   */
  public AppVersionInfo(Activity activity) {
    this.activity = activity;
    resources = activity.getResources();
  }

  /**
   * Get app version string Returns: v1.0.1
   *
   * @return version string
   */
  public String getVersionString() {
    return formatVersion(VersionFormat.SIMPLE);
  }

  /**
   * Application info
   */
  public class AppInfo2 {
    public CharSequence label = null;
    public int versionCode = -1;
    public CharSequence versionName = null;
    public CharSequence description = null;
  }
}
