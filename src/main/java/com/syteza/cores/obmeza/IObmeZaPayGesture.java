/*
 * Defines a two-method Binder interface for registering and unregistering IObmeZaPayCallback
 * objects, with Stub, Proxy and Default parts. On the client side asInterface wraps a remote
 * binder in Proxy, which writes the interface token and the callback's binder, calls transact with
 * code 1 or 2, and reads back an exception status and an int result. On the service side
 * onTransact checks the token, rebuilds the callback, calls the implementation and writes the
 * result. A default implementation, set once per process, answers for the proxy when transact
 * reports the code unhandled.
 */
package com.syteza.cores.obmeza;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IObmeZaPayGesture extends IInterface {

    boolean registerObmeZaSensorCallBack(IObmeZaPayCallback iObmeZaPayCallback) throws RemoteException;

    boolean unregisterObmeZaSensorCallBack(IObmeZaPayCallback iObmeZaPayCallback) throws RemoteException;

    abstract class Stub extends Binder implements IObmeZaPayGesture {
        /**
         * The descriptor is repeated literally below; every copy must stay identical, or the token
         * and local-interface checks stop matching.
         */
        private static final String DESCRIPTOR = "com.syteza.cores.obmeza.IObmeZaPayGesture";
        /**
         * onTransact uses the literal values 1 and 2, so these codes must stay equal to them.
         */
        static final int TRANSACTION_registerObmeZaSensorCallBack = 1;
        static final int TRANSACTION_unregisterObmeZaSensorCallBack = 2;

        public Stub() {
            // Attaching under the descriptor lets queryLocalInterface in the same process return
            // this object directly.
            this.attachInterface(this, "com.syteza.cores.obmeza.IObmeZaPayGesture");
        }

        public static IObmeZaPayGesture asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.syteza.cores.obmeza.IObmeZaPayGesture");
                // A null binder gives null, a local object of this type is returned as is, and
                // anything else gets a Proxy that marshals each call.
                return (IObmeZaPayGesture) (iin != null && iin instanceof IObmeZaPayGesture ? (IObmeZaPayGesture) iin : new IObmeZaPayGesture.Stub.Proxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = "com.syteza.cores.obmeza.IObmeZaPayGesture";
            boolean _result;
            switch (code) {
                case 1:
                    // enforceInterface throws SecurityException when the caller's token differs,
                    // so a mismatched client fails before any argument is read.
                    data.enforceInterface(descriptor);
                    IObmeZaPayCallback _arg0_1 = IObmeZaPayCallback.Stub.asInterface(data.readStrongBinder());
                    _result = this.registerObmeZaSensorCallBack(_arg0_1);
                    // The status goes first so Proxy's readException sees it before the int; true
                    // is sent as 1 and false as 0.
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 2:
                    data.enforceInterface(descriptor);
                    IObmeZaPayCallback _arg0_0 = IObmeZaPayCallback.Stub.asInterface(data.readStrongBinder());
                    _result = this.unregisterObmeZaSensorCallBack(_arg0_0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 1598968902:
                    // This code is answered with the descriptor alone, without reading the
                    // request.
                    reply.writeString(descriptor);
                    return true;
                default:
                    // Other codes go to Binder.onTransact, which returns false for codes it does
                    // not handle.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IObmeZaPayGesture {
            private IBinder mRemote;
            public static IObmeZaPayGesture sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.syteza.cores.obmeza.IObmeZaPayGesture";
            }

            public boolean registerObmeZaSensorCallBack(IObmeZaPayCallback callBack) throws RemoteException {
                // Both parcels come from a pool and are recycled in finally, on the early return
                // and when transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.syteza.cores.obmeza.IObmeZaPayGesture");
                    _data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    // Flags 0 make this a blocking two-way call that waits for the reply.
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    // transact returns false when the remote side did not handle the code; a set
                    // default implementation then supplies the result instead of the empty reply.
                    if (!_status && IObmeZaPayGesture.Stub.getDefaultImpl() != null) {
                        boolean _defaultResult = IObmeZaPayGesture.Stub.getDefaultImpl().registerObmeZaSensorCallBack(callBack);
                        return _defaultResult;
                    }

                    // readException rethrows an exception the service reported before readInt
                    // runs; any nonzero int means true.
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public boolean unregisterObmeZaSensorCallBack(IObmeZaPayCallback callBack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.syteza.cores.obmeza.IObmeZaPayGesture");
                    _data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    // Same sequence as registration, with code 2; a null callback is sent as a
                    // null binder.
                    boolean _status = this.mRemote.transact(2, _data, _reply, 0);
                    if (!_status && IObmeZaPayGesture.Stub.getDefaultImpl() != null) {
                        boolean _defaultResult = IObmeZaPayGesture.Stub.getDefaultImpl().unregisterObmeZaSensorCallBack(callBack);
                        return _defaultResult;
                    }

                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }

        public static boolean setDefaultImpl(IObmeZaPayGesture impl) {
            // Only the first non-null implementation is stored; later calls and null arguments
            // return false and change nothing.
            if (IObmeZaPayGesture.Stub.Proxy.sDefaultImpl == null && impl != null) {
                IObmeZaPayGesture.Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IObmeZaPayGesture getDefaultImpl() {
            return IObmeZaPayGesture.Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Answers false to both requests and has no binder; as a member of an interface it is
     * implicitly public and static.
     */
    class Default implements IObmeZaPayGesture {
        public Default() {
        }

        public boolean registerObmeZaSensorCallBack(IObmeZaPayCallback iObmeZaPayCallback) throws RemoteException {
            return false;
        }

        public boolean unregisterObmeZaSensorCallBack(IObmeZaPayCallback iObmeZaPayCallback) throws RemoteException {
            return false;
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
