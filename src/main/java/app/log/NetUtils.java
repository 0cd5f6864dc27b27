package app.log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * This machine's network identity as the receiver advertises it. Both lookups give null when
 * nothing fits, and every caller handles that.
 */
public class NetUtils {

    /**
     * The hardware address of the first interface that is up and not loopback, as
     * "aa:bb:cc:dd:ee:ff".
     */
    public static String getMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (!ni.isUp() || ni.isLoopback() || mac == null || mac.length != 6)
                    continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac)
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
                return sb.toString();
            }
        } catch (Throwable e) {
            Logger.warning("NetUtils", "getMacAddress", e);
        }
        return null;
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback.
     */
    public static InetAddress getLocalAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback())
                    continue;
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address)
                        return address;
                }
            }
        } catch (Throwable e) {
            Logger.warning("NetUtils", "getLocalAddress", e);
        }
        return null;
    }
}
