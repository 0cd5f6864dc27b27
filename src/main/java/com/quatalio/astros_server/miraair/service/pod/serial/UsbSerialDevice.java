/*
 * open() must come first: it finds the interfaces and endpoints, claims them and sends the stored
 * line coding, while write, read and every control request do nothing on a closed port. Line
 * settings made before open() are kept in lineCoding and sent when it opens; after that each
 * setter resends the whole structure. read() starts a background thread that polls the bulk IN
 * endpoint until close() clears the open flag.
 */
package com.quatalio.astros_server.miraair.service.pod.serial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.Arrays;

/**
 * A CDC-ACM serial port over Android's USB host API: the control interface takes the line coding
 * and the DTR/RTS state, the data interface's bulk endpoints carry the bytes, and a reader thread
 * hands what arrives to the callback.
 */
public class UsbSerialDevice implements UsbSerialInterface {
    /**
     * bmRequestType: host to device, class request, recipient interface, as CDC-ACM requests need.
     */
    private static final int REQUEST_TYPE_CLASS_INTERFACE_OUT = 0x21;
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;
    /**
     * Bit 0 raises DTR and bit 1 raises RTS in SET_CONTROL_LINE_STATE.
     */
    private static final int DTR_RTS = 0x03;
    private static final int TIMEOUT_MS = 1000;
    /**
     * Short read timeout so the read loop rechecks the open flag about every 100 ms and stops soon
     * after close().
     */
    private static final int READ_TIMEOUT_MS = 100;

    private final UsbDevice device;
    private final UsbDeviceConnection connection;
    private UsbInterface controlInterface;
    private UsbInterface dataInterface;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    // Baud rate (little endian), stop bits (0 = 1), parity, data bits: 9600 8N1 until set.
    private final byte[] lineCoding = {(byte) 0x80, 0x25, 0, 0, 0, PARITY_NONE, DATA_BITS_8};
    /**
     * Volatile because the read thread polls it while other threads call close().
     */
    private volatile boolean open;
    private Thread readThread;

    public UsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        this.device = device;
        this.connection = connection;
    }

    /** A port for a device with a CDC data interface, otherwise null. */
    public static UsbSerialDevice createUsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                return new UsbSerialDevice(device, connection);
            }
        }
        return null;
    }

    @Override
    public boolean open() {
        if (connection == null) {
            return false;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            // The first communication-class interface becomes the control interface and the first
            // CDC data interface carries the data; a device without a control interface still
            // opens, and its requests go to interface 0.
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && controlInterface == null) {
                controlInterface = usbInterface;
            } else if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA && dataInterface == null) {
                dataInterface = usbInterface;
                for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                    // Only bulk endpoints carry the serial bytes; if the data interface has
                    // several in one direction, the last one found is used.
                    if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                            inEndpoint = endpoint;
                        } else {
                            outEndpoint = endpoint;
                        }
                    }
                }
            }
        }
        // Claiming with force true detaches any kernel driver; opening fails if either bulk
        // endpoint is missing or a claim is refused.
        if (inEndpoint == null || outEndpoint == null
                || (controlInterface != null && !connection.claimInterface(controlInterface, true))
                || !connection.claimInterface(dataInterface, true)) {
            return false;
        }
        // Set before the control requests because control() sends nothing while the port is
        // closed.
        open = true;
        control(SET_LINE_CODING, 0, lineCoding);
        control(SET_CONTROL_LINE_STATE, DTR_RTS, null);
        return true;
    }

    @Override
    public void close() {
        if (!open) {
            return;
        }
        // Cleared first so the read loop ends within one read timeout; the join waits at most
        // TIMEOUT_MS for it.
        open = false;
        if (readThread != null) {
            try {
                readThread.join(TIMEOUT_MS);
            } catch (InterruptedException ignored) {
            }
            readThread = null;
        }
        control(SET_CONTROL_LINE_STATE, 0, null);
        if (controlInterface != null) {
            connection.releaseInterface(controlInterface);
        }
        connection.releaseInterface(dataInterface);
        connection.close();
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void write(byte[] buffer) {
        if (open) {
            // One bulk transfer of the whole buffer with a one-second timeout; its result is not
            // checked, and a write on a closed port is dropped.
            connection.bulkTransfer(outEndpoint, buffer, buffer.length, TIMEOUT_MS);
        }
    }

    @Override
    public int read(UsbReadCallback callback) {
        if (!open) {
            return -1;
        }
        readThread = new Thread(() -> {
            // At least 64 bytes, or the endpoint's packet size if larger, so a full packet fits.
            byte[] buffer = new byte[Math.max(64, inEndpoint.getMaxPacketSize())];
            while (open) {
                int length = connection.bulkTransfer(inEndpoint, buffer, buffer.length, READ_TIMEOUT_MS);
                // Timeouts return a negative length and are skipped; the open check drops data
                // that arrives after close() has begun.
                if (length > 0 && open) {
                    // A copy, since buffer is reused by the next transfer while the callback may
                    // keep what it got.
                    callback.onReceivedData(Arrays.copyOf(buffer, length));
                }
            }
        }, "UsbSerialRead");
        readThread.start();
        return 0;
    }

    @Override
    public void setBaudRate(int baudRate) {
        for (int i = 0; i < 4; i++) {
            // Little-endian into bytes 0 to 3: 115200 (0x0001C200) is stored as 00 C2 01 00.
            lineCoding[i] = (byte) (baudRate >> (8 * i));
        }
        control(SET_LINE_CODING, 0, lineCoding);
    }

    @Override
    public void setDataBits(int dataBits) {
        // Byte 6 holds the data bits and byte 5 the parity; byte 4, the stop bits, keeps 0 (one
        // stop bit).
        lineCoding[6] = (byte) dataBits;
        control(SET_LINE_CODING, 0, lineCoding);
    }

    @Override
    public void setParity(int parity) {
        lineCoding[5] = (byte) parity;
        control(SET_LINE_CODING, 0, lineCoding);
    }

    /** CDC-ACM has no flow-control request: the line runs without flow control. */
    @Override
    public void setFlowControl(int flowControl) {
    }

    private void control(int request, int value, byte[] data) {
        if (open) {
            // wIndex names the control interface's number, or 0 when the device has none.
            int index = controlInterface == null ? 0 : controlInterface.getId();
            connection.controlTransfer(REQUEST_TYPE_CLASS_INTERFACE_OUT, request, value, index,
                    data, data == null ? 0 : data.length, TIMEOUT_MS);
        }
    }
}
