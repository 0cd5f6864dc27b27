/*
 * Static pass-throughs to android.util.Log, one per level, each passing tag and message unchanged;
 * the private constructor keeps the class from being instantiated.
 */
package com.ixtavik.cbox.util;

/**
 * The cbox module's log, written to Android's log.
 */
public final class Log {
    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }
}
