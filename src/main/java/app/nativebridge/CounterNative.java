/*
 * Declares three native methods and loads the native library when the class is first initialized.
 */
package app.nativebridge;

import loader.LibraryInit;

public class CounterNative {
    public static native int g();
    public static native int h();
    public static native void g(String tag);

    static {
        LibraryInit.load();
    }
}
