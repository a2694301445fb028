/*
 * Carries text-vectorization requests between processes over Binder. A client wraps a remote
 * IBinder with Stub.asInterface and gets a Proxy. Each Proxy method writes the interface
 * descriptor and its arguments into a Parcel and sends them with a fixed transaction code. On the
 * service side, Stub.onTransact matches that code, checks the descriptor, reads the arguments back
 * in the same order, calls the concrete implementation and writes the result, with a ResultModel
 * sent as a 1/0 presence flag followed by the model's own parcel form. One process-wide fallback,
 * installed once through setDefaultImpl, answers any call the remote side reports as unhandled.
 */
package com.lenovo.aifileservice.externalInterface.vectorize;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**********************************************************
 * @Options ：Defines common interface methods and constant definitions
 /**********************************************************/

public interface IAiFileVectorizeServiceInterface extends IInterface {
    /**
     * Service-side base: a concrete service extends Stub and implements the seven operations, and
     * Stub turns incoming transactions into calls on them. The descriptor string must match
     * exactly on both ends, because every request is checked against it before any argument is
     * read.
     */
    abstract class Stub extends Binder implements IAiFileVectorizeServiceInterface {
        private static final String DESCRIPTOR = "com.lenovo.aifileservice.externalInterface.vectorize.IAiFileVectorizeServiceInterface";
        /**
         * Codes 1 to 7 name each operation on the wire. Proxy sends them and onTransact dispatches
         * on the same constants, so changing one breaks any peer that was built with the old
         * numbering.
         */
        static final int TRANSACTION_generateDataToken = 1;
        static final int TRANSACTION_vectorizeWithDefaults = 2;
        static final int TRANSACTION_vectorize = 3;
        static final int TRANSACTION_deleteVectorizedText = 4;
        static final int TRANSACTION_updateVectorizedTextWithDefaults = 5;
        static final int TRANSACTION_updateVectorizedText = 6;
        static final int TRANSACTION_isVectorized = 7;

        /**
         * Registers this object as the local implementation for DESCRIPTOR. That is what lets
         * asInterface, in the same process, return this object directly instead of wrapping it in
         * a Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the object itself when the binder lives in
         * this process and implements the interface, and otherwise a new Proxy that marshals every
         * call across processes. A fresh Proxy is built on each call, so callers that want one
         * instance should keep the result.
         */
        public static IAiFileVectorizeServiceInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IAiFileVectorizeServiceInterface) {
                return (IAiFileVectorizeServiceInterface) iin;
            }
            return new Proxy(obj);
        }

        public static IAiFileVectorizeServiceInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The fallback is shared by all Proxy instances and can be set only once per process. Once
         * it is set, any further call throws IllegalStateException, even one passing null. A null
         * argument while none is set returns false and leaves the fallback unset.
         */
        public static boolean setDefaultImpl(IAiFileVectorizeServiceInterface impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Arguments are read in exactly the order Proxy wrote them; one mismatch in order or type
         * shifts every later value. Codes other than 1 to 7 and the special code below go to
         * Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // For this one code, the reply holds only the descriptor string, with no status
            // header, so a peer can read which interface this binder serves.
            if (code != 1598968902) {
                switch (code) {
                    case TRANSACTION_generateDataToken: {
                        // enforceInterface rejects a Parcel whose leading token is not DESCRIPTOR,
                        // so every case calls it before reading any argument.
                        data.enforceInterface(DESCRIPTOR);
                        String dataToken = this.generateDataToken();
                        // The status header is written before the payload because Proxy calls
                        // readException first and only then reads the value.
                        reply.writeNoException();
                        reply.writeString(dataToken);
                        return true;
                    }
                    case TRANSACTION_vectorizeWithDefaults: {
                        data.enforceInterface(DESCRIPTOR);
                        String content = data.readString();
                        String contentToken = data.readString();
                        String callerPackage = data.readString();
                        ResultModel result = this.vectorizeWithDefaults(content, contentToken, callerPackage);
                        reply.writeNoException();
                        // A leading 1 tells Proxy that a ResultModel follows, and 0 encodes a null
                        // result with nothing after it. For example, a null result leaves the
                        // reply holding just the status header and the int 0.
                        if (result != null) {
                            reply.writeInt(1);
                            result.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    case TRANSACTION_vectorize: {
                        data.enforceInterface(DESCRIPTOR);
                        String content = data.readString();
                        String contentWithContext = data.readString();
                        String dataToken = data.readString();
                        String callerPackage = data.readString();
                        // The two ints come after the four strings, which is the same order
                        // Proxy.vectorize writes them.
                        int inputType = data.readInt();
                        int privilegedLevel = data.readInt();
                        ResultModel result = this.vectorize(content, contentWithContext, dataToken, callerPackage, inputType, privilegedLevel);
                        reply.writeNoException();
                        if (result != null) {
                            reply.writeInt(1);
                            result.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    case TRANSACTION_deleteVectorizedText: {
                        data.enforceInterface(DESCRIPTOR);
                        String dataToken = data.readString();
                        String callerPackage = data.readString();
                        ResultModel result = this.deleteVectorizedText(dataToken, callerPackage);
                        reply.writeNoException();
                        if (result != null) {
                            reply.writeInt(1);
                            result.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    case TRANSACTION_updateVectorizedTextWithDefaults: {
                        data.enforceInterface(DESCRIPTOR);
                        String oldData = data.readString();
                        String newData = data.readString();
                        String oldDataToken = data.readString();
                        ResultModel result = this.updateVectorizedTextWithDefaults(oldData, newData, oldDataToken);
                        reply.writeNoException();
                        if (result != null) {
                            reply.writeInt(1);
                            result.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    case TRANSACTION_updateVectorizedText: {
                        data.enforceInterface(DESCRIPTOR);
                        String oldData = data.readString();
                        String newData = data.readString();
                        String oldDataToken = data.readString();
                        String newDataToken = data.readString();
                        // Level and scope follow the four strings. Proxy.updateVectorizedText
                        // writes them in that same position.
                        int level = data.readInt();
                        int scope = data.readInt();
                        ResultModel result = this.updateVectorizedText(oldData, newData, oldDataToken, newDataToken, level, scope);
                        reply.writeNoException();
                        if (result != null) {
                            reply.writeInt(1);
                            result.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    case TRANSACTION_isVectorized: {
                        data.enforceInterface(DESCRIPTOR);
                        String dataToken = data.readString();
                        String callerPackage = data.readString();
                        boolean vectorized = this.isVectorized(dataToken, callerPackage);
                        reply.writeNoException();
                        // The boolean travels as an int, 1 for true and 0 for false. Proxy treats
                        // any non-zero value as true.
                        reply.writeInt(vectorized ? 1 : 0);
                        return true;
                    }
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        private static class Proxy implements IAiFileVectorizeServiceInterface {
            private IBinder mRemote;
            /**
             * Written only through Stub.setDefaultImpl. While it is null, a transaction reported
             * as unhandled falls through to parsing the reply as usual.
             */
            public static IAiFileVectorizeServiceInterface sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the remote binder rather than this Proxy, so handing it to asInterface again
             * in this process yields another Proxy.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * The first string fills the slot that onTransact reads as dataToken, whatever the
             * local parameter name.
             */
            @Override
            public ResultModel deleteVectorizedText(String filePath, String callerPackage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                ResultModel _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(filePath);
                    _data.writeString(callerPackage);
                    // transact returns false when the remote side did not handle the code. Only
                    // then, and only if a fallback is installed, is the call answered locally with
                    // the same arguments; the empty reply is skipped.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_deleteVectorizedText, _data, _reply, 0);
                    if (!_status && IAiFileVectorizeServiceInterface.Stub.getDefaultImpl() != null) {
                        _result = IAiFileVectorizeServiceInterface.Stub.getDefaultImpl().deleteVectorizedText(filePath, callerPackage);
                        return _result;
                    }

                    // readException rethrows any exception the service reported in the reply
                    // before the payload is touched. This is why the service writes the status
                    // header first.
                    _reply.readException();
                    // A 0 flag means the service returned null, so no ResultModel bytes follow and
                    // none are read.
                    if (_reply.readInt() != 0) {
                        _result = ResultModel.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // Recycling happens in finally, which runs even on the early fallback return,
                    // so that path also releases both Parcels.
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public ResultModel updateVectorizedText(String oldData, String newData, String oldDataToken, String newDataToken, int level, int scope) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                ResultModel _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(oldData);
                    _data.writeString(newData);
                    _data.writeString(oldDataToken);
                    _data.writeString(newDataToken);
                    _data.writeInt(level);
                    _data.writeInt(scope);
                    // Six values are sent in a fixed order: four strings, then level, then scope.
                    // The service reads them back positionally.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_updateVectorizedText, _data, _reply, 0);
                    if (!_status && IAiFileVectorizeServiceInterface.Stub.getDefaultImpl() != null) {
                        _result = IAiFileVectorizeServiceInterface.Stub.getDefaultImpl().updateVectorizedText(oldData, newData, oldDataToken, newDataToken, level, scope);
                        return _result;
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = ResultModel.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public boolean isVectorized(String dataToken, String callerPackage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(dataToken);
                    _data.writeString(callerPackage);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isVectorized, _data, _reply, 0);
                    // The fallback's answer is returned as is, so a fallback that returns false
                    // looks the same to callers as a service reporting "not vectorized".
                    if (!_status && IAiFileVectorizeServiceInterface.Stub.getDefaultImpl() != null) {
                        _result = IAiFileVectorizeServiceInterface.Stub.getDefaultImpl().isVectorized(dataToken, callerPackage);
                        return _result;
                    }

                    _reply.readException();
                    // Any non-zero int becomes true, matching the 1/0 encoding in onTransact.
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * The whole transaction sits inside a catch-all, so a RemoteException from transact or
             * readException still reaches the caller. It arrives as the original exception object,
             * not wrapped.
             */
            @Override
            public String generateDataToken() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();

                    String _result;
                    try {
                        _data.writeInterfaceToken(Stub.DESCRIPTOR);
                        // No arguments are written after the descriptor. The service reads nothing
                        // for this code before calling its implementation.
                        boolean _status = mRemote.transact(Stub.TRANSACTION_generateDataToken, _data, _reply, 0);
                        if (!_status && IAiFileVectorizeServiceInterface.Stub.getDefaultImpl() != null) {
                            _result = IAiFileVectorizeServiceInterface.Stub.getDefaultImpl().generateDataToken();
                            return _result;
                        }

                        _reply.readException();
                        // The service writes the token with writeString, so a null token comes
                        // back here as null.
                        _result = _reply.readString();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }

                    return _result;
                } catch (Throwable thrown) {
                    throw rethrowUnchecked(thrown);
                }
            }

            /**
             * Three strings are sent: content, contentToken, callerPackage. No ints follow, unlike
             * vectorize.
             */
            @Override
            public ResultModel vectorizeWithDefaults(String content, String contentToken, String callerPackage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                ResultModel _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(content);
                    _data.writeString(contentToken);
                    _data.writeString(callerPackage);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_vectorizeWithDefaults, _data, _reply, 0);
                    // The same fallback rule applies as in the other methods: only a false
                    // transact status with a fallback installed skips the reply.
                    if (!_status && IAiFileVectorizeServiceInterface.Stub.getDefaultImpl() != null) {
                        _result = IAiFileVectorizeServiceInterface.Stub.getDefaultImpl().vectorizeWithDefaults(content, contentToken, callerPackage);
                        return _result;
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = ResultModel.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Sends the old data, the new data and the old token. The service reads these in the
             * same positions for the three-argument update.
             */
            @Override
            public ResultModel updateVectorizedTextWithDefaults(String oldData, String newData, String oldDataToken) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                ResultModel _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(oldData);
                    _data.writeString(newData);
                    _data.writeString(oldDataToken);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_updateVectorizedTextWithDefaults, _data, _reply, 0);
                    if (!_status && IAiFileVectorizeServiceInterface.Stub.getDefaultImpl() != null) {
                        _result = IAiFileVectorizeServiceInterface.Stub.getDefaultImpl().updateVectorizedTextWithDefaults(oldData, newData, oldDataToken);
                        return _result;
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = ResultModel.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * The four strings go first and the two ints last. Swapping any two strings here would
             * pass them to the service under each other's meaning.
             */
            @Override
            public ResultModel vectorize(String content, String contentWithContext, String datatoken, String callerPackage, int inputType, int privilegedLevel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                ResultModel _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(content);
                    _data.writeString(contentWithContext);
                    _data.writeString(datatoken);
                    _data.writeString(callerPackage);
                    _data.writeInt(inputType);
                    _data.writeInt(privilegedLevel);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_vectorize, _data, _reply, 0);
                    if (!_status && IAiFileVectorizeServiceInterface.Stub.getDefaultImpl() != null) {
                        _result = IAiFileVectorizeServiceInterface.Stub.getDefaultImpl().vectorize(content, contentWithContext, datatoken, callerPackage, inputType, privilegedLevel);
                        return _result;
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = ResultModel.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            // Rethrows any throwable unchecked, since generateDataToken declares no RemoteException
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }

    /**
     * Callers must handle a null ResultModel. Proxy rebuilds that null from the 0 presence flag,
     * and Default always returns null.
     */
    ResultModel vectorizeWithDefaults(String content, String contentToken, String callerPackage) throws RemoteException;

    ResultModel vectorize(String content, String contentWithContext, String dataToken, String callerPackage, int inputType, int privilegedLevel) throws RemoteException;

    ResultModel deleteVectorizedText(String dataToken, String callerPackage) throws RemoteException;

    ResultModel updateVectorizedTextWithDefaults(String oldData, String newData, String oldDataToken) throws RemoteException;

    ResultModel updateVectorizedText(String oldData, String newData, String oldDataToken, String newDataToken, int level, int scope) throws RemoteException;

    /**
     * Returns a plain boolean. A remote failure surfaces as RemoteException rather than as false.
     */
    boolean isVectorized(String dataToken, String callerPackage) throws RemoteException;

    /**
     * Declares no checked exception. Proxy still lets remote failures escape, unchecked.
     */
    String generateDataToken();

    /**
     * Does nothing and has no remote process behind it: every operation returns null or false and
     * asBinder returns null. Installed through setDefaultImpl, it makes unhandled transactions
     * yield null or false instead of a parsed reply.
     */
    class Default implements IAiFileVectorizeServiceInterface {
        public ResultModel deleteVectorizedText(String dataToken, String callerPackage) {
            return null;
        }

        public ResultModel updateVectorizedText(String oldData, String newData, String oldDataToken, String newDataToken, int level, int scope) {
            return null;
        }

        public boolean isVectorized(String dataToken, String callerPackage) {
            return false;
        }

        public String generateDataToken() {
            return null;
        }

        public ResultModel vectorizeWithDefaults(String content, String contentToken, String callerPackage) {
            return null;
        }

        public IBinder asBinder() {
            return null;
        }

        public ResultModel updateVectorizedTextWithDefaults(String oldData, String newData, String oldDataToken) {
            return null;
        }

        public ResultModel vectorize(String content, String contentWithContext, String dataToken, String callerPackage, int level, int scope) {
            return null;
        }
    }
}
