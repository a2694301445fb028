/*
 * Defines a Binder service for registering and unregistering GestureCallback objects. asInterface
 * returns the local implementation when the binder lives in the same process; otherwise it wraps
 * the binder in GestureProxy. The proxy writes the interface token and the callback's binder, then
 * sends transaction code 1 to register or code 2 to unregister. It reads a possible exception and
 * then an int, where nonzero means true. When transact returns false and a default implementation
 * is set, the call is forwarded to that default instead.
 */
package obmeza;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GestureService extends IInterface {

    boolean unregisterCallback(GestureCallback cb) throws RemoteException;

    boolean registerCallback(GestureCallback cb) throws RemoteException;


    public static abstract class GestureServiceStub extends Binder implements GestureService {

        /**
         * Returns the proxy's static fallback, which is null until something assigns sDefaultImpl.
         */
        public static GestureService getDefaultImpl() {
            return GestureProxy.sDefaultImpl;
        }


        public static GestureService asInterface(IBinder iBinder) {
            // A null binder yields null instead of a proxy.
            if (iBinder == null) {
                return null;
            }
            // The descriptor must match the one the serving side attached, or the binder is always
            // wrapped in a proxy.
            IInterface iInterface = iBinder.queryLocalInterface("com.syteza.cores.obmeza.IObmeZaPayGesture");
            if (iInterface != null && iInterface instanceof GestureService) {
                return (GestureService) iInterface;
            }
            return new GestureProxy(iBinder);
        }

        private static class GestureProxy implements GestureService {

            public static GestureService sDefaultImpl;

            private IBinder remote;

            GestureProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }


            @Override
            public boolean unregisterCallback(GestureCallback cb) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.syteza.cores.obmeza.IObmeZaPayGesture");
                    IBinder iBinder2 = null;
                    // A null callback is sent as a null binder rather than failing here.
                    if (cb != null) {
                        iBinder2 = cb.asBinder();
                    }
                    parcel.writeStrongBinder(iBinder2);
                    boolean mStatus = false;
                    // The reply is parsed when transact succeeded, or when it failed and there is
                    // no fallback. Only a failed transact with a fallback forwards the call.
                    if (this.remote.transact(2, parcel, parcel2, 0) || GestureServiceStub.getDefaultImpl() == null) {
                        parcel2.readException();
                        if (parcel2.readInt() != 0) {
                            mStatus = true;
                        }
                        return mStatus;
                    }
                    return GestureServiceStub.getDefaultImpl().unregisterCallback(cb);
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public boolean registerCallback(GestureCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.syteza.cores.obmeza.IObmeZaPayGesture");
                    _data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
                    boolean _status = this.remote.transact(1, _data, _reply, 0);
                    // This is the same decision as in unregisterCallback, written as the
                    // forwarding test instead of the parsing test.
                    if (!_status && GestureServiceStub.getDefaultImpl() != null) {
                        return GestureServiceStub.getDefaultImpl().registerCallback(cb);
                    }
                    _reply.readException();
                    return (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }


    }

}
