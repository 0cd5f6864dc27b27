package com.quatalio.astros_server.miraair.service.pod.serial;

/**
 * The AstrosPod's serial link: line settings, a read callback, write and close.
 */
public interface UsbSerialInterface {
    int DATA_BITS_8 = 8;
    int PARITY_NONE = 0;
    int FLOW_CONTROL_OFF = 0;

    boolean open();

    void close();

    boolean isOpen();

    void write(byte[] buffer);

    int read(UsbReadCallback callback);

    void setBaudRate(int baudRate);

    void setDataBits(int dataBits);

    void setParity(int parity);

    void setFlowControl(int flowControl);

    interface UsbReadCallback {
        void onReceivedData(byte[] data);
    }
}
