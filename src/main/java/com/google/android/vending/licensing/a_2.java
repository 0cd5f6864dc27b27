package com.google.android.vending.licensing;

/**
 * AppSettings' name for an AESObfuscator, built the same way (salt, package name, device id).
 */
public class a_2 extends AESObfuscator {
    public a_2(byte[] salt, String packageName, String deviceId) {
        super(salt, packageName, deviceId);
    }
}
