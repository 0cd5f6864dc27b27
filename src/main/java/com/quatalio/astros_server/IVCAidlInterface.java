/*
 * Defines the binder contract a client uses to hand video frames to the server and to register or
 * unregister IVCAidlCallback receivers, together with the Stub and Proxy ends. A service
 * subclasses Stub and implements the three methods, and clients reach it through Stub.asInterface.
 * Wire codes are 1 for register, 2 for unregister and 3 for onVideoFrame, independent of
 * declaration order, and Proxy and onTransact must agree on these codes and on field order.
 * Callbacks travel as strong binders and are rebuilt on the receiving side with
 * IVCAidlCallback.Stub.asInterface.
 */
package com.quatalio.astros_server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVCAidlInterface extends IInterface {
    String DESCRIPTOR = "com.quatalio.astros_server.IVCAidlInterface";

    /**
     * The byte array is sent to the service and also returned in the reply, so for a remote caller
     * it acts as an in-out buffer.
     */
    void onVideoFrame(long pts, byte[] data, int length) throws RemoteException;

    void registerCallback(IVCAidlCallback callback) throws RemoteException;

    void unregisterCallback(IVCAidlCallback callback) throws RemoteException;

    /**
     * No-op implementation whose asBinder returns null.
     */
    public static class Default implements IVCAidlInterface {
        @Override
        public void onVideoFrame(long pts, byte[] data, int length) {
        }

        @Override
        public void registerCallback(IVCAidlCallback callback) {
        }

        @Override
        public void unregisterCallback(IVCAidlCallback callback) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IVCAidlInterface {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVCAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder owned by this process yields the local Stub directly; any other binder,
            // including one from another process, is wrapped in a Proxy.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IVCAidlInterface) {
                return (IVCAidlInterface) iInterface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION)
                data.enforceInterface(DESCRIPTOR);
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1:
                    // A null binder read from the parcel gives a null callback, because
                    // asInterface returns null for null.
                    registerCallback(IVCAidlCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 2:
                    unregisterCallback(IVCAidlCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 3:
                    // Fields are read in exactly the order Proxy.onVideoFrame writes them: long,
                    // byte array, int. Any other order would misread the parcel.
                    long pts = data.readLong();
                    byte[] rawData = data.createByteArray();
                    int length = data.readInt();
                    onVideoFrame(pts, rawData, length);
                    reply.writeNoException();
                    // The array, possibly changed by onVideoFrame, is written after the exception
                    // marker so the Proxy can copy it back into the caller's buffer.
                    reply.writeByteArray(rawData);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }


        public static class Proxy implements IVCAidlInterface {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onVideoFrame(long pts, byte[] data, int length) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(pts);
                    _data.writeByteArray(data);
                    _data.writeInt(length);
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // Copies the returned bytes into the caller's own array. Parcel.readByteArray
                    // throws unless the returned length equals data.length, which holds here
                    // because the Stub sends the same array back.
                    _reply.readByteArray(data);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(IVCAidlCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeStrongInterface writes callback.asBinder(), or null for a null
                    // callback, so the server receives the binder of the client's own Stub.
                    data.writeStrongInterface(callback);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IVCAidlCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
