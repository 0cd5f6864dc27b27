/*
 * Declares two native methods, loaded at class initialization, and forwards named static calls to
 * a receiver-side license helper class, returning its results unchanged. The boolean getters
 * report the helper checks they call rather than what their names say. isExpired returns the
 * licensed check, isRegistered the lite-edition check, isTrial the unrestricted check, and isValid
 * whether a debugger is attached.
 */
package app.nativebridge;

import loader.LibraryInit;

import android.content.Context;

public class LicenseBridge {
    public static native void l(Context context);
    public static native String k();
    static {
        LibraryInit.load();
    }

    public static byte[] getLicenseBytes(String alias) {
        // Returns the asset bytes that readAssetBytes finds for alias.
        return com.velderex.license.LicenseHelper.readAssetBytes(alias);
    }

    public static void saveLicense(String appName) {
        // appName is only shown as a toast; nothing is stored here.
        com.velderex.license.LicenseHelper.showToast(appName);
    }

    public static String decodeLicense(String licenseData) {
        // Returns the signature property that the helper gives for licenseData.
        return com.velderex.license.LicenseHelper.getSignatureProperty(licenseData);
    }

    public static Object getLicense() {
        return com.velderex.license.LicenseHelper.getContextAsObject();
    }

    public static String getLicenseInfo(int type, String key, String value) {
        // type, key and value go to handleLicenseCommand in this order, and its String reply comes
        // back as is.
        return com.velderex.license.LicenseHelper.handleLicenseCommand(type, key, value);
    }

    public static boolean isExpired() {
        return com.velderex.license.LicenseHelper.isReceiverLicensed();
    }

    public static boolean isRegistered() {
        return com.velderex.license.LicenseHelper.isLiteEdition();
    }

    public static boolean isTrial() {
        return com.velderex.license.LicenseHelper.isUnrestricted();
    }

    public static boolean isValid() {
        return com.velderex.license.LicenseHelper.isDebuggerAttached();
    }
}
