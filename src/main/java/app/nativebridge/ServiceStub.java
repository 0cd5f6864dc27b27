/*
 * Declares three native methods without loading a library itself, so one must already be loaded
 * before they are called. Its Java methods do nothing, and isActive always returns false.
 */
package app.nativebridge;

import android.content.Context;

public class ServiceStub {
    public static native int k(Context context, String osName, String deviceModel, String versionName, int serviceId);
    public static native void k();
    public static native void k(String workingDir, String[] extraArgs);

    public static void configure(String workingDir, String extraArgs) {
    }

    public static boolean isActive() {
        return false;
    }

    public static void release() {
    }
}
