package loader;

/**
 * Loads the receiver's native library once. The bridges in app.nativebridge call load(), the
 * receiver's entry points call init(); both come here, and the classes whose natives have no load
 * of their own (CastBridge, PlayerStub, ServiceStub) rely on it having run first.
 */
public class LibraryInit {
    private static boolean loaded = false;

    public static synchronized void init() {
        load();
    }

    public static synchronized void load() {
        if (!loaded) {
            System.loadLibrary("airreceiver");
            loaded = true;
        }
    }
}
