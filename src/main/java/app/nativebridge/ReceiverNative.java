/*
 * Declares native receiver methods named f, ff and fff and loads the library at class
 * initialization. The natives therefore link on their first call.
 */
package app.nativebridge;

import loader.LibraryInit;

import android.content.Context;

public class ReceiverNative {
    public static native void f();
    public static native void f(String name);
    public static native void f(Context context, String deviceName);
    public static native void f(boolean enabled);
    public static native void ff();
    public static native void fff();
    public static native void f(String appName, String version, String buildId, int capabilities, String[] certChain, String[] signature);

    static {
        LibraryInit.load();
    }
}
