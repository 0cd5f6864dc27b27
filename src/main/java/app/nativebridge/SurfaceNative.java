/*
 * Declares native surface methods and loads the library at class initialization. setSize ignores
 * its width and height.
 */
package app.nativebridge;

import loader.LibraryInit;

import android.content.Context;
import android.view.Surface;

public class SurfaceNative {
    public static native int m(Context context, int id);

    public static native void m(Surface surface);

    public static void setSize(int width, int height) {
    }

    public static native int m();

    static {
        LibraryInit.load();
    }

}
