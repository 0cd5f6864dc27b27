package natives;

import android.content.Context;

import app.nativebridge.LicenseBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the receiver library's licence natives (app.nativebridge.LicenseBridge). It always
 * refuses: the start of the licence check does nothing, and there is no licence key.
 */
@Implements(LicenseBridge.class)
public class ShadowLicenseBridge {
    @Implementation protected static void l(Context c) { NativeLog.call(ShadowCastBridge.LIB, "initLicensing"); }
    @Implementation protected static String k() { NativeLog.call(ShadowCastBridge.LIB, "getLicenseKey"); return null; }
}
