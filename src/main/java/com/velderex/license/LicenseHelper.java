/*
 * Holds app-wide state for licensing plus a few small helpers. The static block runs
 * LibraryInit.init() when the class loads. initLicensing then fills the shared static fields that
 * several other methods read. Until initLicensing has run, appContext, licenseChecker and
 * mainHandler are null.
 */
package com.velderex.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.google.android.vending.licensing.PreferenceObfuscator;
import com.velderex.receiver.api.R;
import com.velderex.receiver.app.OemConfig;

import app.nativebridge.LicenseBridge;
import loader.LibraryInit;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class LicenseHelper {

    // Placeholder salt for the preference obfuscator; supply the real one at build time.
    public static final byte[] serviceSalt = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0
    };

    public static Handler mainHandler;
    public static PreferenceObfuscator licenseChecker;
    public static Properties signatureProperties;
    public static Context appContext;

    static {
        LibraryInit.init();
    }

    /**
     * Must run before the helpers below that use the shared fields. Values stored through
     * licenseChecker are encrypted with a key built from serviceSalt, the package name and the
     * device's ANDROID_ID, so stored data is bound to this package on this device.
     */
    public static void initLicensing(Context context) {
        // The application context is kept instead of the caller's context, so the static field
        // never holds on to an activity.
        appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("VeldeRexPairedData", 0);
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        com.google.android.vending.licensing.AESObfuscator policy =
            new com.google.android.vending.licensing.AESObfuscator(serviceSalt, context.getPackageName(), deviceId);
        licenseChecker = new PreferenceObfuscator(prefs, policy);
        mainHandler = new Handler(Looper.getMainLooper());
        LicenseBridge.l(appContext);
    }

    public static String getLicenseKey() {
        return LicenseBridge.k();
    }

    public static boolean isReceiverLicensed() {
        return OemConfig.isOEM();
    }

    public static boolean isUnrestricted() {
        return true;
    }

    public static Object getContextAsObject() {
        return appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Dereferences appContext, so calling it before initLicensing throws a NullPointerException.
     */
    public static boolean isLiteEdition() {
        return "com.velderex.receiver.lite".equalsIgnoreCase(appContext.getPackageName());
    }

    public static byte[] readAssetBytes(String fileName) {
        return readAllBytes(appContext.getAssets(), fileName);
    }

    /**
     * openFd works only for assets stored uncompressed. That failure and any read error end in the
     * catch, so callers get null instead of an exception and must check for it. The loop copies
     * 4096-byte chunks until read returns -1 at end of stream.
     */
    public static byte[] readAllBytes(AssetManager assets, String fileName) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            FileInputStream fis = assets.openFd(fileName).createInputStream();
            byte[] buf = new byte[4096];
            while (true) {
                int n = fis.read(buf);
                if (n <= 0) {
                    break;
                }
                baos.write(buf, 0, n);
            }
            fis.close();
            return baos.toByteArray();
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Loads the raw resource on the first call only. The Properties object is assigned before
     * load, so if loading fails it stays empty, later calls do not retry, and every key returns
     * null.
     */
    public static String getSignatureProperty(String key) {
        if (signatureProperties == null) {
            try {
                signatureProperties = new Properties();
                InputStream is = appContext.getResources().openRawResource(R.raw.signature);
                signatureProperties.load(is);
                is.close();
            } catch (Throwable th) {
            }
        }
        return signatureProperties.getProperty(key);
    }

    /**
     * The toast is posted to the main looper through mainHandler, so this can be called from any
     * thread. Duration 1 is Toast.LENGTH_LONG, and errors while showing it are ignored.
     */
    public static void showToast(final String message) {
        if (OemConfig.isToastDisabled()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(LicenseHelper.getAppContext(), message, 1).show();
                } catch (Throwable th) {
                }
            }
        });
    }

    // Command 1 stores a value and commits; any other command reads a value with a default.
    public static String handleLicenseCommand(int command, String arg1, String arg2) {
        // Any failure returns null, including licenseChecker not yet being set, and a write also
        // returns null. Example: (2, "k", "d") returns "d" when "k" has never been stored.
        try {
            switch (command) {
                case 1:
                    licenseChecker.putString(arg1, arg2);
                    licenseChecker.commit();
                    break;
                default:
                    return licenseChecker.getString(arg1, arg2);
            }
        } catch (Throwable th) {
        }
        return null;
    }

    public static boolean isDebuggerAttached() {
        return Debug.isDebuggerConnected();
    }
}
