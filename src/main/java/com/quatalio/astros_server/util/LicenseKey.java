package com.quatalio.astros_server.util;

import android.content.Context;
import android.util.Log;

import com.rp.mdm.manager.MDMManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The licence key the box keeps for a module: type 1 BeamOp, 2 AirPlay, 3 Google Cast. It is read
 * from SPHelper's stored key, then the module's key file, then (on T982) the MDM activation slot;
 * it is "" when none is kept. The key is only read here; its check is the module's.
 */
public class LicenseKey {
    public static final String TAG = LicenseKey.class.getSimpleName();

    public static String load(Context context, int type) {
        String key = stored(type);
        if (key.isEmpty() && path(type) != null) {
            try {
                key = new String(Files.readAllBytes(new File(path(type)).toPath()), StandardCharsets.UTF_8).trim();
            } catch (Exception e) {
                Log.d(TAG, "no key file for type " + type);
            }
        }
        if (key.isEmpty() && slot(type) != null && Util.isT982()) {
            key = MDMManager.getInstance(context).getActivationCode(slot(type).ordinal());
        }
        return key == null ? "" : key;
    }

    public static void clear(int type) {
        Log.i(TAG, "clear type " + type);
        if (type == 1) SPHelper.get().setBeamOpLicenseKey("");
        else if (type == 2) SPHelper.get().setAirPlayLicenseKey("");
        else if (type == 3) SPHelper.get().setGoogleCastLicenseKey("");
        if (path(type) != null) new File(path(type)).delete();
        if (slot(type) != null && Util.isT982()) {
            MDMManager.getInstance(null).setActivationCode(slot(type).ordinal(), "");
        }
    }

    private static String stored(int type) {
        if (type == 1) return SPHelper.get().beamopLicenseKey();
        if (type == 2) return SPHelper.get().airPlayLicenseKey();
        if (type == 3) return SPHelper.get().googleCastLicenseKey();
        return "";
    }

    private static String path(int type) {
        if (type == 2) return SPHelper.get().airplayKeyPath();
        if (type == 3) return SPHelper.get().chromecastKeyPath();
        return null;
    }

    private static T982SysApiStorage slot(int type) {
        if (type == 2) return T982SysApiStorage.eAirplayLicenseKey;
        if (type == 3) return T982SysApiStorage.eGoogleCastLicenseKey;
        return null;
    }
}
