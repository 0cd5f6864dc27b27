/*
 * Declares native playback methods alongside Java methods that ignore their arguments and return
 * fixed values. No static block here loads a library, so it must already be loaded before any
 * native method of this class is called.
 */
package app.nativebridge;

import android.content.Context;

public class PlayerStub {
    public static native void h(Context context, String uri, String title, int flags);
    public static native void h();
    public static native void j();
    public static native void k();
    public static native void h(boolean muted);
    public static native void h(int position);
    public static native void i(int mode);
    public static native void j(int ms);

    public static float getPosition() {
        // Nothing is stored, so every getter returns its fixed value whatever the setters were
        // given: the float getters return 0f and getStatus returns 0.
        return 0f;
    }

    public static void setVolume(float volume) {
    }

    public static float getVolume() {
        return 0f;
    }

    public static void setRate(float rate) {
    }

    public static float getRate() {
        return 0f;
    }

    public static void configure(String s1, String s2) {
    }

    public static void setState(int state) {
    }

    public static int getStatus() {
        return 0;
    }

    public static void reset() {
    }

    public static void clearState() {
    }

    public static void stop() {
    }
}
