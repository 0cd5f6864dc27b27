package natives;

import android.content.Context;
import android.view.Surface;

import app.nativebridge.CastBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Cast receiver's natives in the receiver library (app.nativebridge.CastBridge).
 * It logs each call with its arguments and lets the program go on: the service starts, and the
 * port query gives back the DIAL and Cast ports the start call was given, which the program then
 * advertises. Senders and sessions come from the receiver's callbacks (velderex CastBridge), which
 * a test or a try calls itself.
 */
@Implements(CastBridge.class)
public class ShadowCastBridge {
    static final String LIB = "libairreceiver";
    private static int dialPort;
    private static int castPort;

    @Implementation protected static int i(Context c, String dir, String name, String udn, int dial, int cast) {
        NativeLog.call(LIB, "startCastService", dir, name, udn, dial, cast);
        dialPort = dial;
        castPort = cast;
        return 0;
    }
    @Implementation protected static void i(int[] ports) {
        ports[0] = dialPort;
        ports[1] = castPort;
        NativeLog.call(LIB, "castPorts", ports);
    }
    @Implementation protected static void j(long sid) { NativeLog.call(LIB, "closeSession", sid); }
    @Implementation protected static void i(long sid, int event, String data) { NativeLog.call(LIB, "sendCastMessage", sid, event, data); }
    @Implementation protected static void j(long sid, String token) { NativeLog.call(LIB, "setSessionToken", sid, token); }
    @Implementation protected static void i(long sid, Surface s) { NativeLog.call(LIB, "setMirrorSurface", sid, s); }
    @Implementation protected static void i(long sid, float volume) { NativeLog.call(LIB, "setSessionVolume", sid, volume); }
    @Implementation protected static String i() { NativeLog.call(LIB, "getCastInfo"); return "stand-in"; }
    @Implementation protected static String ic(boolean a, boolean b) { NativeLog.call(LIB, "buildCastConfig", a, b); return ""; }
    @Implementation protected static void i(boolean on) { NativeLog.call(LIB, "setCastEnabled", on); }
    @Implementation protected static void k() { NativeLog.call(LIB, "shutdownCast"); }
    @Implementation protected static String[] iii() { NativeLog.call(LIB, "getCastParams"); return new String[0]; }
    @Implementation protected static void j(boolean on) { NativeLog.call(LIB, "setDebugMode", on); }
    @Implementation protected static String ii() { NativeLog.call(LIB, "getCastVersion"); return "stand-in"; }
}
