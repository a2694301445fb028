/*
 * Callback interface for the file-transfer binder: a remote caller sends transaction code 1 with a
 * task id and an optional Bundle, or code 2 with one int, and CallbackStub unmarshals them into
 * onUpdate and onFinished. Default methods route the inherited IFileOperationCallback calls to the
 * same two methods, so implementers supply only those.
 */
package wifip2p.callback;

import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;

public interface FileOperationCallback extends IInterface, com.syteza.wifip2p.IFileOperationCallback {

    void onUpdate(int taskId, Bundle bundle);

    void onFinished(int ret);

    /**
     * The same calls under the transfer app's names: file status is onUpdate (code 1), the
     * connection state is onFinished (code 2).
     */
    @Override
    default void onSendFileStatus(int fileStatus, Bundle bundle) {
        onUpdate(fileStatus, bundle);
    }

    @Override
    default void onConnectionStateChange(int connectionState) {
        onFinished(connectionState);
    }

    abstract class CallbackStub extends Binder implements FileOperationCallback {
        /**
         * Must match the token the caller writes, because enforceInterface rejects a parcel
         * carrying any other descriptor.
         */
        private static final String DESCRIPTOR = "com.syteza.wifip2p.IFileOperationCallback";
        private static final int FIRST_CALL_TRANSACTION = 1;
        private static final int SECOND_CALL_TRANSACTION = 2;

        public CallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without checking a token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case FIRST_CALL_TRANSACTION: {
                    data.enforceInterface(DESCRIPTOR);
                    int taskId = data.readInt();
                    Bundle bundle;
                    // A leading int flags whether a Bundle follows: 0 means null, and any other
                    // value means one was written.
                    if (0 != data.readInt()) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        bundle = null;
                    }
                    this.onUpdate(taskId, bundle);
                    // Tells the caller the call completed without an exception.
                    reply.writeNoException();
                    return true;
                }
                case SECOND_CALL_TRANSACTION: {
                    data.enforceInterface(DESCRIPTOR);
                    int ret = data.readInt();
                    this.onFinished(ret);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }
}
