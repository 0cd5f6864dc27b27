package org.cybergarage.util;

import java.util.Locale;

/**
 * MAC address and name helpers, as the receiver uses them: fromHex(String) parses 12 hex digits
 * into 6 bytes, toHex(byte[]) gives them back as upper-case hex without separators,
 * toColonHex(byte[]) as "AA:BB:CC:DD:EE:FF", and cleanName(String) gives a name fit to show.
 */
public class MacAddressUtil {

    public static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte v : bytes)
            sb.append(String.format(Locale.US, "%02X", v & 0xff));
        return sb.toString();
    }

    public static String toColonHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte v : bytes)
            sb.append(sb.length() > 0 ? ":" : "").append(String.format(Locale.US, "%02X", v & 0xff));
        return sb.toString();
    }

    public static String cleanName(String name) {
        return name == null ? "" : name.trim();
    }
}
