/*
 * Carries device-management calls across processes over Binder as numbered transactions. A caller
 * gets an implementation from Stub.asInterface: inside the service's own process that is the Stub
 * subclass itself, elsewhere a Proxy around the remote IBinder. Each Proxy method writes the
 * interface token and its arguments into a Parcel, sends it with a fixed code from 1 to 68, and
 * decodes the reply. Stub.onTransact checks the token, reads the arguments back in the same order,
 * calls the abstract method and writes an empty exception header followed by any result. The code,
 * the argument order and the encoding of each type must match on both sides.
 */
package com.rp.mdm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * The device-management service's interface (action "com.rp.mdm.service", package "com.rp.mdm"),
 * with the calls MDMManager makes. Transaction codes follow the order MDMManager lists the calls.
 */
public interface IRPMDMInterface extends IInterface {
    /**
     * Token written first into every Proxy request and checked by onTransact before dispatch. It
     * is also the key for attachInterface and queryLocalInterface and the answer to
     * INTERFACE_TRANSACTION, so the service must use the identical string or every call fails the
     * check.
     */
    String DESCRIPTOR = "com.rp.mdm.IRPMDMInterface";
    /**
     * Declaration order matches the transaction codes: sleep is 1 and each later method is one
     * higher, up to screenDown at 68. Both the Stub cases and the Proxy calls rely on that
     * numbering, so a new method needs a fresh code on both sides. Renumbering existing methods
     * would make the Proxy reach a different method on a service built with the old numbers.
     */
    void sleep() throws RemoteException;
    /**
     * Booleans never cross as booleans: the Proxy writes 1 or 0 with writeInt and the Stub treats
     * any nonzero int as true.
     */
    void eyeProtectionOpening(boolean status) throws RemoteException;
    void setLockScreenPassword(String password) throws RemoteException;
    /**
     * Returned strings may be null; writeString and readString carry null as its own marker, so a
     * null from the implementation reaches the caller as null.
     */
    String getLockScreenPassword() throws RemoteException;
    int getLockScreenStatus() throws RemoteException;
    void setWallPaper(String path) throws RemoteException;
    void setDeviceName(String deviceName) throws RemoteException;
    String getDeviceName() throws RemoteException;
    String getMotherboardModel() throws RemoteException;
    String getSystemSoftwareVersion() throws RemoteException;
    String getVersionInformation() throws RemoteException;
    String getTouchBoxVersion() throws RemoteException;
    String getVersion() throws RemoteException;
    String getChipModel() throws RemoteException;
    String getGPUVersion() throws RemoteException;
    void setSource(String source) throws RemoteException;
    String preViewSource(String source) throws RemoteException;
    /**
     * Raw Map on both sides: the Stub sends it with writeMap and the Proxy rebuilds a HashMap with
     * readHashMap, so keys and values must be types Parcel.writeValue can marshal.
     */
    Map getInputSource() throws RemoteException;
    String getCurrentSource() throws RemoteException;
    boolean killProcess(String packageName) throws RemoteException;
    void setMute(boolean status) throws RemoteException;
    boolean isMute() throws RemoteException;
    int getVolume() throws RemoteException;
    void setVolume(int volume) throws RemoteException;
    boolean changeUserEnable(boolean status) throws RemoteException;
    boolean silentInstallApk(String apkPath) throws RemoteException;
    boolean silentUnInstallApk(String packagerName) throws RemoteException;
    /**
     * Arguments travel in parameter order, here the int slot before the string, and the Stub reads
     * them in that same order.
     */
    boolean setActivationCode(int slot, String activationCode) throws RemoteException;
    String getActivationCode(int slot) throws RemoteException;
    /**
     * The only long result: it is sent with writeLong and read with readLong, so changing the type
     * on one side alone would misread the reply.
     */
    long getBootAllTime() throws RemoteException;
    boolean switchHotspot(boolean status) throws RemoteException;
    /**
     * Arrives in the Stub as min, then hour, then the array. The array is written with its length
     * first, and a null array arrives as null.
     */
    void setOnTimerEnableSystemStartTime(int min, int hour, int[] enable) throws RemoteException;
    void setOnTimerEnableSystemStartEnable(boolean status) throws RemoteException;
    void setOffTimerEnableSystemStartTime(int min, int hour, int[] enable) throws RemoteException;
    void setOffTimerEnableSystemStartEnable(boolean status) throws RemoteException;
    boolean changeUser(int index) throws RemoteException;
    boolean addUser(String username, String passwd) throws RemoteException;
    boolean deleteUser(String username, int status) throws RemoteException;
    boolean openWifi() throws RemoteException;
    boolean closeWifi() throws RemoteException;
    boolean isWifiOpen() throws RemoteException;
    /**
     * Raw List rebuilt as an ArrayList by readArrayList; its elements must be marshallable by
     * Parcel.writeValue.
     */
    List getWifiScanResults() throws RemoteException;
    boolean connectSpecWifi(String ssid, String passwd) throws RemoteException;
    void startWifiSettings() throws RemoteException;
    void startBluetoothSettings() throws RemoteException;
    void setBootSource(String source) throws RemoteException;
    boolean otaUpdateSystem() throws RemoteException;
    String getEthMac() throws RemoteException;
    String getWifiMac() throws RemoteException;
    boolean switchWiredNetwork(boolean flag) throws RemoteException;
    /**
     * Void methods still wait for a reply, because the Proxy transacts with flags 0. Even these
     * calls block until the service writes its reply or the transaction throws.
     */
    void powerOff() throws RemoteException;
    void reboot() throws RemoteException;
    String getForgotPasswordProblem1() throws RemoteException;
    String getForgotPasswordProblem2() throws RemoteException;
    String getForgotPasswordProblem3() throws RemoteException;
    void setLanguage(String language) throws RemoteException;
    boolean setFakeEnable(boolean status) throws RemoteException;
    Map getPeripheralList() throws RemoteException;
    int getBacklight() throws RemoteException;
    boolean setBacklight(int value) throws RemoteException;
    void setBacklightEnable(boolean status) throws RemoteException;
    boolean cutImage(String path) throws RemoteException;
    boolean setNetWakeup() throws RemoteException;
    boolean setThemeStyle(int index) throws RemoteException;
    boolean dormancyaken(String packagerName) throws RemoteException;
    boolean screenRecording(String time) throws RemoteException;
    boolean stopRecording() throws RemoteException;
    void screenDown(boolean status) throws RemoteException;

    /**
     * Service-side base: a concrete subclass implements the 68 methods, and this class turns each
     * incoming transaction into a call to one of them.
     */
    public static abstract class Stub extends Binder implements IRPMDMInterface {
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, which is
            // how asInterface skips Parcel marshalling for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IRPMDMInterface asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy that would fail on its first call.
            if (obj == null) {
                return null;
            }
            // A non-null result means the Stub lives in this process. Its methods are then called
            // directly and none of the Parcel code below runs.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            // A local object registered under this descriptor that is not an IRPMDMInterface falls
            // through to the Proxy path.
            if (iInterface != null && iInterface instanceof IRPMDMInterface) {
                return (IRPMDMInterface) iInterface;
            }
            // Otherwise every call goes through the Proxy; a new Proxy is created on each
            // asInterface call.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so it returns itself; the Proxy returns the remote
            // binder instead.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // FIRST_CALL_TRANSACTION is 1 and LAST_CALL_TRANSACTION is far above 68, so every
            // method code is checked here. enforceInterface reads the token the Proxy wrote first
            // and throws SecurityException if it is not DESCRIPTOR, before any argument is read.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION)
                data.enforceInterface(DESCRIPTOR);
            // INTERFACE_TRANSACTION lies outside the call range, so it skips the token check and
            // simply reports the descriptor.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case reads its arguments in the order the matching Proxy method wrote them and
            // calls the implementation. It then writes the no-exception header before any result,
            // because the Proxy calls readException before it reads a value.
            switch (code) {
                case 1: {
                    sleep();
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    // Decodes the boolean sent as an int: 0 is false and any other value is true,
                    // so both 1 from the Proxy and 2 from another client enable it.
                    eyeProtectionOpening(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    setLockScreenPassword(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    // An exception from the implementation leaves this case before
                    // writeNoException, so it propagates out of onTransact instead of being
                    // written as a result.
                    String _result = getLockScreenPassword();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 5: {
                    int _result = getLockScreenStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 6: {
                    setWallPaper(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    setDeviceName(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    String _result = getDeviceName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 9: {
                    String _result = getMotherboardModel();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 10: {
                    String _result = getSystemSoftwareVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 11: {
                    String _result = getVersionInformation();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 12: {
                    String _result = getTouchBoxVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 13: {
                    String _result = getVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 14: {
                    String _result = getChipModel();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 15: {
                    String _result = getGPUVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 16: {
                    setSource(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 17: {
                    String _result = preViewSource(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 18: {
                    Map _result = getInputSource();
                    reply.writeNoException();
                    // writeMap writes the entry count and then each key and value through
                    // writeValue. An entry of a type it cannot marshal throws a RuntimeException
                    // while the reply is being built.
                    reply.writeMap(_result);
                    return true;
                }
                case 19: {
                    String _result = getCurrentSource();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 20: {
                    boolean _result = killProcess(data.readString());
                    reply.writeNoException();
                    // Boolean results go back as 1 or 0, which Proxy.bool turns back into true or
                    // false.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 21: {
                    setMute(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 22: {
                    boolean _result = isMute();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 23: {
                    int _result = getVolume();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 24: {
                    // The int is passed through as received; no range is checked on this side.
                    setVolume(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 25: {
                    boolean _result = changeUserEnable(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 26: {
                    boolean _result = silentInstallApk(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 27: {
                    boolean _result = silentUnInstallApk(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 28: {
                    // Java evaluates arguments left to right, so readInt consumes the slot before
                    // readString takes the code, matching the write order in the Proxy.
                    boolean _result = setActivationCode(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 29: {
                    String _result = getActivationCode(data.readInt());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 30: {
                    // Written with writeLong, which Proxy.int64 reads back as the full 8-byte
                    // value.
                    long _result = getBootAllTime();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case 31: {
                    boolean _result = switchHotspot(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 32: {
                    // Reads min, then hour, then the array. createIntArray returns null when the
                    // Proxy wrote a null array, so the implementation must accept null.
                    setOnTimerEnableSystemStartTime(data.readInt(), data.readInt(), data.createIntArray());
                    reply.writeNoException();
                    return true;
                }
                case 33: {
                    setOnTimerEnableSystemStartEnable(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 34: {
                    setOffTimerEnableSystemStartTime(data.readInt(), data.readInt(), data.createIntArray());
                    reply.writeNoException();
                    return true;
                }
                case 35: {
                    setOffTimerEnableSystemStartEnable(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 36: {
                    boolean _result = changeUser(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 37: {
                    // Two strings are read in order, username first. Because both have the same
                    // type, swapping the Proxy's writes would swap them silently.
                    boolean _result = addUser(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 38: {
                    // The string comes before the int here, the reverse of the setActivationCode
                    // case.
                    boolean _result = deleteUser(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 39: {
                    boolean _result = openWifi();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 40: {
                    boolean _result = closeWifi();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 41: {
                    boolean _result = isWifiOpen();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 42: {
                    List _result = getWifiScanResults();
                    reply.writeNoException();
                    // writeList sends the size and then each element through writeValue; a null
                    // list is written as a length of -1.
                    reply.writeList(_result);
                    return true;
                }
                case 43: {
                    boolean _result = connectSpecWifi(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 44: {
                    startWifiSettings();
                    reply.writeNoException();
                    return true;
                }
                case 45: {
                    startBluetoothSettings();
                    reply.writeNoException();
                    return true;
                }
                case 46: {
                    setBootSource(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 47: {
                    boolean _result = otaUpdateSystem();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 48: {
                    String _result = getEthMac();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 49: {
                    String _result = getWifiMac();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 50: {
                    boolean _result = switchWiredNetwork(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 51: {
                    powerOff();
                    reply.writeNoException();
                    return true;
                }
                case 52: {
                    reboot();
                    reply.writeNoException();
                    return true;
                }
                case 53: {
                    String _result = getForgotPasswordProblem1();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 54: {
                    String _result = getForgotPasswordProblem2();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 55: {
                    String _result = getForgotPasswordProblem3();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 56: {
                    setLanguage(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 57: {
                    boolean _result = setFakeEnable(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 58: {
                    Map _result = getPeripheralList();
                    reply.writeNoException();
                    // Same encoding as the getInputSource case; Proxy.map rebuilds it as a
                    // HashMap.
                    reply.writeMap(_result);
                    return true;
                }
                case 59: {
                    int _result = getBacklight();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 60: {
                    boolean _result = setBacklight(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 61: {
                    setBacklightEnable(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 62: {
                    boolean _result = cutImage(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 63: {
                    boolean _result = setNetWakeup();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 64: {
                    boolean _result = setThemeStyle(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 65: {
                    boolean _result = dormancyaken(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 66: {
                    boolean _result = screenRecording(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 67: {
                    boolean _result = stopRecording();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 68: {
                    // Last numbered case. A new method needs case 69 here and transact(69, ...) in
                    // its Proxy method.
                    screenDown(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                // Codes without a case, such as the framework's dump code, go to
                // Binder.onTransact. It handles those codes and returns false for any other, which
                // marks the code as unknown.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side for a service in another process, keeping only the remote binder. Its
         * helpers split each call into building the request (data), sending it (transact), and
         * decoding and recycling the reply (string, int32, int64, bool, map, list).
         */
        public static class Proxy implements IRPMDMInterface {
            /**
             * The binder passed to asInterface; every request goes through it.
             */
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not the Proxy object.
                return remote;
            }

            public Parcel data() {
                // Every request starts with the interface token so the Stub's enforceInterface
                // check passes. Arguments must be written after this call, never before.
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Sends with flags 0, a two-way call, so the calling thread blocks until the service
             * replies. readException reads the header the Stub wrote and rethrows any exception it
             * reported. On success the reply is returned positioned at the result; the caller owns
             * it and must recycle it.
             */
            public Parcel transact(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Reads the single string result and recycles the reply in finally, so the parcel goes
             * back to the pool even if the read throws.
             */
            public String string(Parcel reply) {
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Same pattern for an int result.
             */
            public int int32(Parcel reply) {
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Same pattern for a long result, the counterpart of writeLong in the Stub.
             */
            public long int64(Parcel reply) {
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            public boolean bool(Parcel reply) {
                // Booleans come back as ints, so 1 gives true and 0 gives false. int32 already
                // recycles the reply.
                return int32(reply) != 0;
            }

            public Map map(Parcel reply) {
                try {
                    // readHashMap uses this class's loader to resolve Parcelable or Serializable
                    // classes found among the entries. If a class cannot be resolved the read
                    // throws, and finally still recycles the reply.
                    return reply.readHashMap(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                }
            }

            public List list(Parcel reply) {
                try {
                    // Same as map but rebuilds an ArrayList; a null list sent by the Stub comes
                    // back as null.
                    return reply.readArrayList(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void sleep() throws RemoteException {
                // No arguments and no result: the request carries only the token, and the returned
                // reply is recycled at once.
                transact(1, data()).recycle();
            }

            @Override
            public void eyeProtectionOpening(boolean status) throws RemoteException {
                Parcel data = data();
                // Booleans go out as 1 or 0, matching the readInt() != 0 test in the Stub.
                data.writeInt(status ? 1 : 0);
                transact(2, data).recycle();
            }

            @Override
            public void setLockScreenPassword(String password) throws RemoteException {
                Parcel data = data();
                data.writeString(password);
                transact(3, data).recycle();
            }

            @Override
            public String getLockScreenPassword() throws RemoteException {
                // Sends, reads and recycles the reply in one step through string().
                return string(transact(4, data()));
            }

            @Override
            public int getLockScreenStatus() throws RemoteException {
                return int32(transact(5, data()));
            }

            @Override
            public void setWallPaper(String path) throws RemoteException {
                Parcel data = data();
                data.writeString(path);
                transact(6, data).recycle();
            }

            @Override
            public void setDeviceName(String deviceName) throws RemoteException {
                Parcel data = data();
                data.writeString(deviceName);
                transact(7, data).recycle();
            }

            @Override
            public String getDeviceName() throws RemoteException {
                return string(transact(8, data()));
            }

            @Override
            public String getMotherboardModel() throws RemoteException {
                return string(transact(9, data()));
            }

            @Override
            public String getSystemSoftwareVersion() throws RemoteException {
                return string(transact(10, data()));
            }

            @Override
            public String getVersionInformation() throws RemoteException {
                return string(transact(11, data()));
            }

            @Override
            public String getTouchBoxVersion() throws RemoteException {
                return string(transact(12, data()));
            }

            @Override
            public String getVersion() throws RemoteException {
                return string(transact(13, data()));
            }

            @Override
            public String getChipModel() throws RemoteException {
                return string(transact(14, data()));
            }

            @Override
            public String getGPUVersion() throws RemoteException {
                return string(transact(15, data()));
            }

            @Override
            public void setSource(String source) throws RemoteException {
                Parcel data = data();
                data.writeString(source);
                transact(16, data).recycle();
            }

            @Override
            public String preViewSource(String source) throws RemoteException {
                Parcel data = data();
                data.writeString(source);
                // Sends a string and gets a string back. The request is recycled by transact and
                // the reply by string().
                return string(transact(17, data));
            }

            @Override
            public Map getInputSource() throws RemoteException {
                return map(transact(18, data()));
            }

            @Override
            public String getCurrentSource() throws RemoteException {
                return string(transact(19, data()));
            }

            @Override
            public boolean killProcess(String packageName) throws RemoteException {
                Parcel data = data();
                data.writeString(packageName);
                // bool() reads the 1 or 0 the Stub wrote and recycles the reply.
                return bool(transact(20, data));
            }

            @Override
            public void setMute(boolean status) throws RemoteException {
                Parcel data = data();
                data.writeInt(status ? 1 : 0);
                transact(21, data).recycle();
            }

            @Override
            public boolean isMute() throws RemoteException {
                return bool(transact(22, data()));
            }

            @Override
            public int getVolume() throws RemoteException {
                return int32(transact(23, data()));
            }

            @Override
            public void setVolume(int volume) throws RemoteException {
                Parcel data = data();
                data.writeInt(volume);
                transact(24, data).recycle();
            }

            @Override
            public boolean changeUserEnable(boolean status) throws RemoteException {
                Parcel data = data();
                data.writeInt(status ? 1 : 0);
                return bool(transact(25, data));
            }

            @Override
            public boolean silentInstallApk(String apkPath) throws RemoteException {
                Parcel data = data();
                data.writeString(apkPath);
                return bool(transact(26, data));
            }

            @Override
            public boolean silentUnInstallApk(String packagerName) throws RemoteException {
                Parcel data = data();
                data.writeString(packagerName);
                return bool(transact(27, data));
            }

            @Override
            public boolean setActivationCode(int slot, String activationCode) throws RemoteException {
                Parcel data = data();
                // slot is written before activationCode, the order in which case 28 reads them.
                data.writeInt(slot);
                data.writeString(activationCode);
                return bool(transact(28, data));
            }

            @Override
            public String getActivationCode(int slot) throws RemoteException {
                Parcel data = data();
                // The slot is the only argument; the result is the string written by case 29.
                data.writeInt(slot);
                return string(transact(29, data));
            }

            @Override
            public long getBootAllTime() throws RemoteException {
                // int64 reads the 8-byte value written by writeLong in case 30.
                return int64(transact(30, data()));
            }

            @Override
            public boolean switchHotspot(boolean status) throws RemoteException {
                Parcel data = data();
                data.writeInt(status ? 1 : 0);
                return bool(transact(31, data));
            }

            @Override
            public void setOnTimerEnableSystemStartTime(int min, int hour, int[] enable) throws RemoteException {
                Parcel data = data();
                data.writeInt(min);
                data.writeInt(hour);
                // writeIntArray writes the length and then each element, and passing null writes
                // -1 so the Stub sees null. For example, min 30, hour 7 and a three-element array
                // go out as 30, 7, 3, followed by the three values.
                data.writeIntArray(enable);
                transact(32, data).recycle();
            }

            @Override
            public void setOnTimerEnableSystemStartEnable(boolean status) throws RemoteException {
                Parcel data = data();
                data.writeInt(status ? 1 : 0);
                transact(33, data).recycle();
            }

            @Override
            public void setOffTimerEnableSystemStartTime(int min, int hour, int[] enable) throws RemoteException {
                Parcel data = data();
                data.writeInt(min);
                data.writeInt(hour);
                data.writeIntArray(enable);
                transact(34, data).recycle();
            }

            @Override
            public void setOffTimerEnableSystemStartEnable(boolean status) throws RemoteException {
                Parcel data = data();
                data.writeInt(status ? 1 : 0);
                transact(35, data).recycle();
            }

            @Override
            public boolean changeUser(int index) throws RemoteException {
                Parcel data = data();
                data.writeInt(index);
                return bool(transact(36, data));
            }

            @Override
            public boolean addUser(String username, String passwd) throws RemoteException {
                Parcel data = data();
                data.writeString(username);
                data.writeString(passwd);
                // username is written before passwd, the order case 37 reads them; both are plain
                // strings in the parcel.
                return bool(transact(37, data));
            }

            @Override
            public boolean deleteUser(String username, int status) throws RemoteException {
                Parcel data = data();
                data.writeString(username);
                data.writeInt(status);
                // The string is written first and then the int, as case 38 reads them.
                return bool(transact(38, data));
            }

            @Override
            public boolean openWifi() throws RemoteException {
                return bool(transact(39, data()));
            }

            @Override
            public boolean closeWifi() throws RemoteException {
                return bool(transact(40, data()));
            }

            @Override
            public boolean isWifiOpen() throws RemoteException {
                return bool(transact(41, data()));
            }

            @Override
            public List getWifiScanResults() throws RemoteException {
                // list() rebuilds the ArrayList that case 42 wrote with writeList.
                return list(transact(42, data()));
            }

            @Override
            public boolean connectSpecWifi(String ssid, String passwd) throws RemoteException {
                Parcel data = data();
                data.writeString(ssid);
                data.writeString(passwd);
                return bool(transact(43, data));
            }

            @Override
            public void startWifiSettings() throws RemoteException {
                transact(44, data()).recycle();
            }

            @Override
            public void startBluetoothSettings() throws RemoteException {
                transact(45, data()).recycle();
            }

            @Override
            public void setBootSource(String source) throws RemoteException {
                Parcel data = data();
                data.writeString(source);
                transact(46, data).recycle();
            }

            @Override
            public boolean otaUpdateSystem() throws RemoteException {
                return bool(transact(47, data()));
            }

            @Override
            public String getEthMac() throws RemoteException {
                return string(transact(48, data()));
            }

            @Override
            public String getWifiMac() throws RemoteException {
                return string(transact(49, data()));
            }

            @Override
            public boolean switchWiredNetwork(boolean flag) throws RemoteException {
                Parcel data = data();
                data.writeInt(flag ? 1 : 0);
                // flag is encoded as 1 or 0, like every boolean argument.
                return bool(transact(50, data));
            }

            @Override
            public void powerOff() throws RemoteException {
                // Returns only after the reply comes back, like every void method here. A
                // RemoteException from the binder layer is passed on to the caller.
                transact(51, data()).recycle();
            }

            @Override
            public void reboot() throws RemoteException {
                transact(52, data()).recycle();
            }

            @Override
            public String getForgotPasswordProblem1() throws RemoteException {
                return string(transact(53, data()));
            }

            @Override
            public String getForgotPasswordProblem2() throws RemoteException {
                return string(transact(54, data()));
            }

            @Override
            public String getForgotPasswordProblem3() throws RemoteException {
                return string(transact(55, data()));
            }

            @Override
            public void setLanguage(String language) throws RemoteException {
                Parcel data = data();
                data.writeString(language);
                transact(56, data).recycle();
            }

            @Override
            public boolean setFakeEnable(boolean status) throws RemoteException {
                Parcel data = data();
                data.writeInt(status ? 1 : 0);
                return bool(transact(57, data));
            }

            @Override
            public Map getPeripheralList() throws RemoteException {
                // Decoded with map(), the same way as getInputSource.
                return map(transact(58, data()));
            }

            @Override
            public int getBacklight() throws RemoteException {
                return int32(transact(59, data()));
            }

            @Override
            public boolean setBacklight(int value) throws RemoteException {
                Parcel data = data();
                data.writeInt(value);
                // The int is sent unchanged; no range is checked on this side.
                return bool(transact(60, data));
            }

            @Override
            public void setBacklightEnable(boolean status) throws RemoteException {
                Parcel data = data();
                data.writeInt(status ? 1 : 0);
                transact(61, data).recycle();
            }

            @Override
            public boolean cutImage(String path) throws RemoteException {
                Parcel data = data();
                data.writeString(path);
                return bool(transact(62, data));
            }

            @Override
            public boolean setNetWakeup() throws RemoteException {
                // No arguments: only the token is sent, and a boolean comes back.
                return bool(transact(63, data()));
            }

            @Override
            public boolean setThemeStyle(int index) throws RemoteException {
                Parcel data = data();
                data.writeInt(index);
                return bool(transact(64, data));
            }

            @Override
            public boolean dormancyaken(String packagerName) throws RemoteException {
                Parcel data = data();
                data.writeString(packagerName);
                return bool(transact(65, data));
            }

            @Override
            public boolean screenRecording(String time) throws RemoteException {
                Parcel data = data();
                data.writeString(time);
                // The argument is sent as a string, as declared, not converted to a number.
                return bool(transact(66, data));
            }

            @Override
            public boolean stopRecording() throws RemoteException {
                return bool(transact(67, data()));
            }

            @Override
            public void screenDown(boolean status) throws RemoteException {
                Parcel data = data();
                data.writeInt(status ? 1 : 0);
                // Highest code in use; 68 must stay paired with case 68 in onTransact.
                transact(68, data).recycle();
            }
        }
    }
}
