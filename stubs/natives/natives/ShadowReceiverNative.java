package natives;

import android.content.Context;

import app.nativebridge.ReceiverNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

/**
 * Stand-in for the receiver library's mDNS natives (app.nativebridge.ReceiverNative, which
 * MdnsRegistrar calls). It advertises nothing on the network: it logs each start, record
 * (type with its subtypes, instance name, port and TXT keys and values) and removal.
 */
@Implements(ReceiverNative.class)
public class ShadowReceiverNative {
    private static final String LIB = ShadowCastBridge.LIB;

    @Implementation protected static void f(String key, String type, String name, int port, String[] txtKeys, String[] txtValues) {
        NativeLog.call(LIB, "mdnsRegister", key, type, name, port, Arrays.toString(txtKeys), Arrays.toString(txtValues));
    }
    @Implementation protected static void f(String key) { NativeLog.call(LIB, "mdnsUnregister", key); }
    @Implementation protected static void f(Context c, String ip) { NativeLog.call(LIB, "mdnsStart", ip); }
    @Implementation protected static void f(boolean on) { NativeLog.call(LIB, "mdnsEnable", on); }
    @Implementation protected static void f() { NativeLog.call(LIB, "mdnsStop"); }
    @Implementation protected static void ff() { NativeLog.call(LIB, "mdnsReset"); }
    @Implementation protected static void fff() { NativeLog.call(LIB, "mdnsRefresh"); }
}
