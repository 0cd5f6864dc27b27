package natives;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for an AstrosPod on the host's USB: a CDC-ACM device (control and data interfaces, bulk
 * IN/OUT) that the host's UsbManager lists with permission granted. It keeps what the app writes;
 * a request whose 2-byte little-endian id has an answer set by the test or try gets that answer on
 * the bulk IN endpoint. ShadowPodConnection is its USB connection.
 */
public final class Pod {
    private static final List<byte[]> received = new CopyOnWriteArrayList<>();
    private static final Map<Integer, Integer> answers = new ConcurrentHashMap<>();
    private static final BlockingQueue<byte[]> toHost = new LinkedBlockingQueue<>();
    private static volatile int plugs;

    private Pod() {
    }

    public static void reset() {
        plugs++;
        received.clear();
        answers.clear();
        toHost.clear();
    }

    /** The pod answers the request id with the reply id. */
    public static void answer(int request, int reply) {
        answers.put(request, reply);
    }

    /** The pod sends the id unasked (for example its update result). */
    public static void send(int id) {
        toHost.add(new byte[]{(byte) id, (byte) (id >> 8)});
    }

    /** What the app wrote to the pod, one entry per write. */
    public static List<byte[]> received() {
        return new ArrayList<>(received);
    }

    /** The 2-byte ids of the app's writes, in order. */
    public static List<Integer> requests() {
        List<Integer> ids = new ArrayList<>();
        for (byte[] data : received) {
            ids.add(id(data));
        }
        return ids;
    }

    /** Plugs the pod in: the host lists it and sends ACTION_USB_DEVICE_ATTACHED. */
    public static UsbDevice plugIn(String product, String serial, boolean massStorage) {
        UsbInterface control = new UsbInterface(0, 0, "CDC ACM", UsbConstants.USB_CLASS_COMM, 2, 1);
        control.setEndpoints(new Parcelable[]{new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 16, 10)});
        UsbInterface data = new UsbInterface(1, 0, "CDC Data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbInterface storage = new UsbInterface(2, 0, "Storage", UsbConstants.USB_CLASS_MASS_STORAGE, 6, 80);
        storage.setEndpoints(new Parcelable[]{new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "pod", 0x80, 250);
        config.setInterfaces(massStorage ? new Parcelable[]{control, data, storage} : new Parcelable[]{control, data});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1d6b, 0x0104, 0, 0, 0, "Astros",
                product, "1.0", new UsbConfiguration[]{config}, serial, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        return device;
    }

    /** The pod's storage is mounted: a volume named after the product, with its uuid in the path. */
    public static File mount(String product, File root) {
        String uuid = "A1B2-C3D4";
        File dir = new File(root, uuid);
        dir.mkdirs();
        StorageVolume volume = new StorageVolume.Builder("public:8,1", dir, product, UserHandle.of(0),
                Environment.MEDIA_MOUNTED).setUuid(uuid).setRemovable(true).build();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(volume);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(dir)));
        return dir;
    }

    static void fromHost(byte[] data) {
        received.add(data);
        Integer reply = answers.get(id(data));
        if (reply != null) {
            send(reply);
        }
    }

    static int plugs() {
        return plugs;
    }

    /** A connection opened before the last reset belongs to a pod that is gone: it gets nothing. */
    static byte[] toHost(int plug, int timeoutMs) {
        try {
            if (plug != plugs) {
                Thread.sleep(Math.max(timeoutMs, 100));
                return null;
            }
            return toHost.poll(timeoutMs <= 0 ? Long.MAX_VALUE : timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }

    private static int id(byte[] data) {
        return data.length < 2 ? -1 : (data[0] & 0xff) | ((data[1] & 0xff) << 8);
    }
}
