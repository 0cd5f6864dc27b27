package com.google.android.vending.licensing;

/**
 * The key material a PreferenceObfuscator is built with: a salt, the package name and the device
 * id. Written from its callers (LicenseHelper); no served package has it. It hides nothing by
 * itself.
 */
public class AESObfuscator {
    public final byte[] salt;
    public final String packageName;
    public final String deviceId;

    public AESObfuscator(byte[] salt, String packageName, String deviceId) {
        this.salt = salt;
        this.packageName = packageName;
        this.deviceId = deviceId;
    }
}
