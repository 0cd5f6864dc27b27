/*
 * Logs method(args) at info under the library's tag, printing byte arrays only by length.
 */
package natives;

import android.util.Log;

import java.util.Arrays;

/** Shared by the native stand-ins: logs each call to a native library with its arguments. */
final class NativeLog {
    private NativeLog() {
    }

    static void call(String library, String method, Object... args) {
        StringBuilder text = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            if (i > 0) {
                text.append(", ");
            }
            if (a instanceof byte[]) {
                text.append("byte[").append(((byte[]) a).length).append(']');
            } else if (a instanceof int[]) {
                text.append(Arrays.toString((int[]) a));
            } else if (a instanceof float[]) {
                text.append(Arrays.toString((float[]) a));
            } else {
                text.append(a);
            }
        }
        Log.i(library, text.append(')').toString());
    }
}
