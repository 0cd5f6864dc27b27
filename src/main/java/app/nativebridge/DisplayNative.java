/*
 * Declares native display methods and loads the library at class initialization. It also has Java
 * methods that ignore their arguments or return fixed values.
 */
package app.nativebridge;

import loader.LibraryInit;

import android.view.Surface;

public class DisplayNative {

    public static native void j();

    public static native void l();

    public static native void m(String name);

    public static native void k(int orientation);

    public static native void m(int id, boolean enable);

    public static native boolean m(int id);

    static {
        LibraryInit.load();
    }

    public static void setBounds(int left, int top, int right, int bottom) {
    }

    public static void clearBounds() {
    }

    /**
     * Always returns null, so a caller must null-check before reading any bounds.
     */
    public static int[] getBounds() {
        return null;
    }

    public static int getIndex(String param) {
        // Returns -1 for every param, found or not.
        return -1;
    }

    public static void setDisplayId(int id) {
    }

    public static void setLayer(int type) {
    }

    public static Surface getSurface() {
        // Always null, so the result must not be handed to code that needs a live Surface.
        return null;
    }

    public static void clearSurface() {
    }


}
