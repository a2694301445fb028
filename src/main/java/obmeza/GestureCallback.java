/*
 * Defines a Binder callback with a single onPaySuccess call. The stub answers
 * INTERFACE_TRANSACTION with its descriptor. For transaction code 1 it checks the caller's
 * interface token, calls onPaySuccess, and writes an empty no-exception reply. Any other code goes
 * to Binder's default handling.
 */
package obmeza;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GestureCallback extends IInterface {

    void onPaySuccess();

    abstract class GestureCallbackStub extends Binder implements GestureCallback {

        public GestureCallbackStub() {
            // Attaching the descriptor lets queryLocalInterface return this object directly to
            // callers in the same process.
            this.attachInterface(this, "com.syteza.cores.obmeza.IObmeZaPayCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.syteza.cores.obmeza.IObmeZaPayCallback");
                    return true;
                case 1: {
                    // enforceInterface throws a SecurityException if the token written by the
                    // caller does not match this descriptor.
                    data.enforceInterface("com.syteza.cores.obmeza.IObmeZaPayCallback");
                    this.onPaySuccess();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

    }

}
