package natives;

import android.content.Context;

import app.nativebridge.PlayerStub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the receiver library's player natives (app.nativebridge.PlayerStub): logs each call.
 */
@Implements(PlayerStub.class)
public class ShadowPlayerStub {
    private static final String LIB = ShadowCastBridge.LIB;

    @Implementation protected static void h(Context c, String uri, String title, int flags) { NativeLog.call(LIB, "player.h", uri, title, flags); }
    @Implementation protected static void h() { NativeLog.call(LIB, "player.h"); }
    @Implementation protected static void j() { NativeLog.call(LIB, "player.j"); }
    @Implementation protected static void k() { NativeLog.call(LIB, "player.k"); }
    @Implementation protected static void h(boolean on) { NativeLog.call(LIB, "player.h", on); }
    @Implementation protected static void h(int v) { NativeLog.call(LIB, "player.h", v); }
    @Implementation protected static void i(int mode) { NativeLog.call(LIB, "player.i", mode); }
    @Implementation protected static void j(int ms) { NativeLog.call(LIB, "player.j", ms); }
}
