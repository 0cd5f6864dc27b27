package natives;

import com.quatalio.astros_server.util.Util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Util's natives in libWPS. decrypt is the licence key's check: it always refuses
 * (null), so no key passes. encrypt gives nothing back either.
 */
@Implements(Util.class)
public class ShadowUtil {
    @Implementation protected static byte[] encrypt(byte[] original) { NativeLog.call("libWPS", "encrypt", original); return null; }
    @Implementation protected static byte[] decrypt(byte[] encrypted) { NativeLog.call("libWPS", "decrypt", encrypted); return null; }
}
