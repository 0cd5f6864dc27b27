/*
 * Defines a binder callback contract with two no-argument notifications, one for starting and one
 * for stopping video recording, plus the AIDL plumbing for both ends. A receiver subclasses Stub
 * and implements the two methods. A caller turns a received IBinder into an IVCAidlCallback with
 * Stub.asInterface, which returns the Stub itself in the same process and a Proxy otherwise. Proxy
 * methods write the interface token and send transaction 1 or 2. Stub.onTransact checks the token,
 * dispatches on the same code and writes an empty success reply, so both ends must keep these
 * codes identical.
 */
package com.quatalio.astros_server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVCAidlCallback extends IInterface {
    /**
     * Interface token that Proxy writes and onTransact checks; the two ends must use the same
     * value or enforceInterface throws SecurityException.
     */
    String DESCRIPTOR = "com.quatalio.astros_server.IVCAidlCallback";

    void onStartVideoRecording() throws RemoteException;

    void onStopVideoRecording() throws RemoteException;

    /**
     * No-op implementation whose asBinder returns null, so it has no binder to hand across
     * processes.
     */
    public static class Default implements IVCAidlCallback {
        @Override
        public void onStartVideoRecording() {
        }

        @Override
        public void onStopVideoRecording() {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IVCAidlCallback {
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it and same-process calls skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static IVCAidlCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IVCAidlCallback) {
                return (IVCAidlCallback) iInterface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 and 2 fall in the call range, so their incoming parcel must begin with the
            // token. The system INTERFACE_TRANSACTION code lies outside that range and is answered
            // with the descriptor instead.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION)
                data.enforceInterface(DESCRIPTOR);
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1: {
                    onStartVideoRecording();
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    onStopVideoRecording();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Other codes, such as the remaining system transactions, go to Binder's
                    // default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements IVCAidlCallback {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onStartVideoRecording() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a synchronous call; readException then rethrows any
                    // exception the remote side wrote into the reply.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStopVideoRecording() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
