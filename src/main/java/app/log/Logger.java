/*
 * Thin static front over android.util.Log: every method forwards its tag, message and optional
 * Throwable unchanged to the matching Log call. It adds no filtering, formatting or level checks,
 * so callers get exactly Log's behaviour through one class name.
 */
package app.log;

import android.util.Log;

public class Logger {

    public static void verbose(final String TAG, final String msg) {
        Log.v(TAG, msg);
    }

    public static void verbose(final String TAG, final String msg, final Throwable e) {
        Log.v(TAG, msg, e);
    }

    public static void debug(final String TAG, final String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(final String TAG, final String msg, final Throwable e) {
        Log.d(TAG, msg, e);
    }

    public static void info(final String TAG, final String msg) {
        Log.i(TAG, msg);
    }

    public static void info(final String TAG, final String msg, final Throwable e) {
        Log.i(TAG, msg, e);
    }

    public static void warning(final String TAG, final String msg) {
        Log.w(TAG, msg);
    }

    public static void warning(final String TAG, final Throwable e) {
        Log.w(TAG, e);
    }

    public static void warning(final String TAG, final String msg, final Throwable e) {
        Log.w(TAG, msg, e);
    }

    public static void error(final String TAG, final String msg) {
        Log.e(TAG, msg);
    }

    public static void error(final String TAG, final String msg, final Throwable e) {
        Log.e(TAG, msg, e);
    }

    /**
     * Log.wtf reports a condition that should never happen, and depending on system settings it
     * may end the process, so it is not an ordinary error level.
     */
    public static void wtf(final String TAG, final String msg) {
        Log.wtf(TAG, msg);
    }

    public static void wtf(final String TAG, final Throwable e) {
        Log.wtf(TAG, e);
    }

    public static void wtf(final String TAG, final String msg, final Throwable e) {
        Log.wtf(TAG, msg, e);
    }

    /**
     * priority takes one of Log's level constants, such as Log.DEBUG or Log.ERROR, and lets the
     * caller pick the level at run time instead of choosing a method.
     */
    public static void println(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }


    /**
     * Returns the full stack trace as one string from Log.getStackTraceString, for putting into a
     * message instead of passing the Throwable.
     */
    public static String getStackTrace(Throwable e) {
        return Log.getStackTraceString(e);
    }
}
