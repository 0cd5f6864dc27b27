package natives;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.Arrays;

/**
 * The host's USB connection to the Pod stand-in: bulk OUT transfers go to the pod, bulk IN
 * transfers take what the pod sends (or time out with -1).
 */
@Implements(UsbDeviceConnection.class)
public class ShadowPodConnection extends ShadowUsbDeviceConnection {
    private final int plug = Pod.plugs();

    @Override
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            NativeLog.call("pod", "write", Arrays.copyOfRange(buffer, offset, offset + length));
            Pod.fromHost(Arrays.copyOfRange(buffer, offset, offset + length));
            return length;
        }
        byte[] data = Pod.toHost(plug, timeout);
        if (data == null) {
            return -1;
        }
        int n = Math.min(length, data.length);
        System.arraycopy(data, 0, buffer, offset, n);
        return n;
    }

    @Override
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }
}
