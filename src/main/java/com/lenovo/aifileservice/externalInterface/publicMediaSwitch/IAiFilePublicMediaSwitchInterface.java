/*
 * Exposes a cross-process switch over Android Binder: callers can ask whether a permission is
 * missing, read whether the public media vector feature is on, and turn that feature on or off.
 * Stub receives transactions on the service side and dispatches them by code to the four methods,
 * which a subclass implements. Proxy runs on the client side and packs each call into a Parcel,
 * sends it through the remote IBinder, and unpacks the boolean answers. The client and service
 * agree only on the interface token and the numeric codes, so these must stay identical on both
 * ends. Default supplies do-nothing answers that can be installed as a fallback.
 */
package com.lenovo.aifileservice.externalInterface.publicMediaSwitch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAiFilePublicMediaSwitchInterface extends IInterface {
   boolean isHavePermissionMissing();

   boolean isPublicMediaVectorOn();

   void turnOffPublicMediaVector();

   void turnOnPublicMediaVector();

    /**
     * Service-side base class; subclasses supply the four methods, and incoming transactions reach
     * them through onTransact.
     */
    abstract class Stub extends Binder implements IAiFilePublicMediaSwitchInterface {
        /**
         * Each code here must match the literal passed to transact in the matching Proxy method
         * and the case label in onTransact, or calls reach the wrong method.
         */
        static final int TRANSACTION_isHavePermissionMissing = 1;
        static final int TRANSACTION_turnOnPublicMediaVector = 2;
        static final int TRANSACTION_turnOffPublicMediaVector = 3;
        static final int TRANSACTION_isPublicMediaVectorOn = 4;
        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface, so
         * both processes must use the same string.
         */
        private static final String DESCRIPTOR = "com.lenovo.aifileservice.externalInterface.publicMediaSwitch.IAiFilePublicMediaSwitchInterface";

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it directly
            // when the caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IAiFilePublicMediaSwitchInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
                // A same-process binder is returned as the object itself, so calls are made
                // directly; any other binder is wrapped in a Proxy that sends transactions.
                return (IAiFilePublicMediaSwitchInterface)(localInterface != null && localInterface instanceof IAiFilePublicMediaSwitchInterface ? (IAiFilePublicMediaSwitchInterface)localInterface : new Proxy(binder));
            }
        }

        public static IAiFilePublicMediaSwitchInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The fallback can be set only once; a second non-null setting throws, and passing null
         * while none is set just returns false.
         */
        public static boolean setDefaultImpl(IAiFilePublicMediaSwitchInterface impl) {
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
         * Reads each request in the order Proxy writes it: the token first, then nothing else,
         * because none of the methods take arguments.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean vectorOn;
            switch (code) {
                case 1:
                    // Throws SecurityException when the caller's token differs from DESCRIPTOR, so
                    // a call marshalled for another interface never runs.
                    data.enforceInterface(DESCRIPTOR);
                    boolean permissionMissing = this.isHavePermissionMissing();
                    // The no-exception marker must come before the result, because Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    // Booleans travel as ints: true becomes 1 and false becomes 0.
                    reply.writeInt(permissionMissing ? 1 : 0);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    this.turnOnPublicMediaVector();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    this.turnOffPublicMediaVector();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    vectorOn = this.isPublicMediaVectorOn();
                    reply.writeNoException();
                    reply.writeInt(vectorOn ? 1 : 0);
                    return true;
                // Answers the standard Binder query for the interface name by writing DESCRIPTOR,
                // with no token check.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder, which handles its own built-in transactions and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side wrapper that turns each method call into a blocking transaction on mRemote
         * with flags 0.
         */
        private static class Proxy implements IAiFilePublicMediaSwitchInterface {
            /**
             * Shared by every Proxy and read through Stub.getDefaultImpl; it answers calls that
             * the remote binder does not handle.
             */
            public static IAiFilePublicMediaSwitchInterface sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.lenovo.aifileservice.externalInterface.publicMediaSwitch.IAiFilePublicMediaSwitchInterface";
            }

            public boolean isHavePermissionMissing() {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();

                    boolean returnValue;
                    try {
                        data.writeInterfaceToken("com.lenovo.aifileservice.externalInterface.publicMediaSwitch.IAiFilePublicMediaSwitchInterface");
                        boolean result;
                        // If transact returns false, meaning the remote did not handle code 1, and
                        // a fallback is installed, the fallback answers and the reply is never
                        // read.
                        if (!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                            result = Stub.getDefaultImpl().isHavePermissionMissing();
                            return result;
                        }

                        // Rethrows any exception the service wrote in place of the no-exception
                        // marker.
                        reply.readException();
                        result = false;
                        // Any nonzero int reads as true; for example 1 gives true and 0 gives
                        // false.
                        if (reply.readInt() != 0) {
                            result = true;
                        }

                        returnValue = result;
                    } finally {
                        // Runs on every path, the early fallback return included, so both pooled
                        // Parcels go back to the pool.
                        reply.recycle();
                        data.recycle();
                    }

                    return returnValue;
                } catch (Throwable thrown) {
                    // Lets a checked RemoteException from transact escape a method that does not
                    // declare it.
                    throw rethrow(thrown);
                }
            }

            public void turnOnPublicMediaVector() {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();

                    try {
                        data.writeInterfaceToken("com.lenovo.aifileservice.externalInterface.publicMediaSwitch.IAiFilePublicMediaSwitchInterface");
                        // Same fallback rule as isHavePermissionMissing, using code 2.
                        if (!this.mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().turnOnPublicMediaVector();
                            return;
                        }

                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public void turnOffPublicMediaVector() {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();

                    try {
                        data.writeInterfaceToken("com.lenovo.aifileservice.externalInterface.publicMediaSwitch.IAiFilePublicMediaSwitchInterface");
                        // Same fallback rule, using code 3.
                        if (!this.mRemote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().turnOffPublicMediaVector();
                            return;
                        }

                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public boolean isPublicMediaVectorOn() {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();

                    boolean returnValue;
                    try {
                        data.writeInterfaceToken("com.lenovo.aifileservice.externalInterface.publicMediaSwitch.IAiFilePublicMediaSwitchInterface");
                        boolean result;
                        // Same fallback rule, using code 4; the int result is decoded as in
                        // isHavePermissionMissing.
                        if (!this.mRemote.transact(4, data, reply, 0) && Stub.getDefaultImpl() != null) {
                            result = Stub.getDefaultImpl().isPublicMediaVectorOn();
                            return result;
                        }

                        reply.readException();
                        result = false;
                        if (reply.readInt() != 0) {
                            result = true;
                        }

                        returnValue = result;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }

                    return returnValue;
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            // Rethrows any throwable, checked ones included, without declaring it.
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // The cast to T is unchecked, so the throwable is thrown unchanged; the
                // RuntimeException return type only lets callers write throw rethrow(...).
                throw (T) thrown;
            }
        }
    }

    /**
     * Answers every query with false and ignores both switch calls; asBinder returns null because
     * it is not backed by a binder.
     */
    class Default implements IAiFilePublicMediaSwitchInterface {
        public IBinder asBinder() {
            return null;
        }

        public boolean isHavePermissionMissing() {
            return false;
        }

        public void turnOnPublicMediaVector() {
        }

        public void turnOffPublicMediaVector() {
        }

        public boolean isPublicMediaVectorOn() {
            return false;
        }
    }
}
