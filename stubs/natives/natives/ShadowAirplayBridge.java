package natives;

import android.content.Context;
import android.view.Surface;

import app.nativebridge.AirplayBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the receiver library's AirPlay natives (app.nativebridge.AirplayBridge). It logs
 * each call under the native's own name (velderex AirPlayBridge gives them their meaning) and
 * returns plain values: no port, no session, no version beyond "stand-in".
 */
@Implements(AirplayBridge.class)
public class ShadowAirplayBridge {
    private static final String LIB = ShadowCastBridge.LIB;

    private static void log(String name, Object... args) {
        NativeLog.call(LIB, "airplay." + name, args);
    }

    @Implementation protected static int e(Context c, int from, int to) { log("e", from, to); return from; }
    @Implementation protected static void e(int v) { log("e", v); }
    @Implementation protected static void e(int w, int h) { log("e", w, h); }
    @Implementation protected static void e(long id) { log("e", id); }
    @Implementation protected static void e(long id, int state, boolean flag) { log("e", id, state, flag); }
    @Implementation protected static void e(long id, Surface s) { log("e", id, s); }
    @Implementation protected static void e(long id, boolean a, boolean b, boolean c, boolean d, boolean e, boolean f, boolean g, boolean h, boolean i) {
        log("e", id, a, b, c, d, e, f, g, h, i);
    }
    @Implementation protected static void e(String s) { log("e", s); }
    @Implementation protected static void e(boolean on) { log("e", on); }
    @Implementation protected static void e(boolean a, boolean b, String s) { log("e", a, b, s); }
    @Implementation protected static void e(byte[] key) { log("e", key); }
    @Implementation protected static double f() { log("f"); return 0; }
    @Implementation protected static void f(int v) { log("f", v); }
    @Implementation protected static void f(String s) { log("f", s); }
    @Implementation protected static void f(int[] v) { log("f", v); }
    @Implementation protected static double g() { log("g"); return 0; }
    @Implementation protected static int h() { log("h"); return 0; }
    @Implementation protected static void h(int v) { log("h", v); }
    @Implementation protected static void h(long id, float v) { log("h", id, v); }
    @Implementation protected static void h(String s) { log("h", s); }
    @Implementation protected static void h(boolean on) { log("h", on); }
    @Implementation protected static int i(int type, byte[] in, byte[] out) { log("i", type, in, out); return 0; }
    @Implementation protected static String i() { log("i"); return "stand-in"; }
    @Implementation protected static void i(long id) { log("i", id); }
    @Implementation protected static void i(boolean on) { log("i", on); }
    @Implementation protected static void i(boolean a, boolean b, boolean c) { log("i", a, b, c); }
    @Implementation protected static void ia(boolean on) { log("ia", on); }
    @Implementation protected static boolean ia() { log("ia"); return false; }
    @Implementation protected static void ib(String s) { log("ib", s); }
    @Implementation protected static void ib(boolean on) { log("ib", on); }
    @Implementation protected static String ic(boolean a, boolean b) { log("ic", a, b); return ""; }
    @Implementation protected static void ic(int v) { log("ic", v); }
    @Implementation protected static void ic(boolean on) { log("ic", on); }
    @Implementation protected static boolean ic(long id) { log("ic", id); return false; }
    @Implementation protected static boolean ic(String s) { log("ic", s); return false; }
    @Implementation protected static void id(boolean on) { log("id", on); }
    @Implementation protected static int j(Context c, int port) { log("j", port); return port; }
    @Implementation protected static void j() { log("j"); }
    @Implementation protected static void k() { log("k"); }
}
