/*
 * Stand-in for the binder interface of the token service, the system service "TokenService" that
 * holds the device's signed tokens (such as the DDT token). Written as its AIDL compiler output
 * would be: Stub is what the service implements, asInterface gives callers the local service or a
 * proxy that sends each call through the binder. A device without the service gives no binder.
 */
package com.garrobex.tokenservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITokenService extends IInterface {

    /**
     * @param name the token name
     * @return 1 if the device holds the token, 0 otherwise
     */
    int isTokenPresent(String name) throws RemoteException;

    /**
     * @param name the token name
     * @return the token's payload, or null
     */
    String getTokenPayload(String name) throws RemoteException;

    abstract class Stub extends Binder implements ITokenService {
        private static final String DESCRIPTOR = "com.garrobex.tokenservice.ITokenService";
        static final int TRANSACTION_IS_TOKEN_PRESENT = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_GET_TOKEN_PAYLOAD = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return the service behind the binder, or null for a null binder
         */
        public static ITokenService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITokenService) {
                return (ITokenService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_IS_TOKEN_PRESENT:
                    data.enforceInterface(DESCRIPTOR);
                    int present = isTokenPresent(data.readString());
                    reply.writeNoException();
                    reply.writeInt(present);
                    return true;
                case TRANSACTION_GET_TOKEN_PAYLOAD:
                    data.enforceInterface(DESCRIPTOR);
                    String payload = getTokenPayload(data.readString());
                    reply.writeNoException();
                    reply.writeString(payload);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements ITokenService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int isTokenPresent(String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    remote.transact(TRANSACTION_IS_TOKEN_PRESENT, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getTokenPayload(String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    remote.transact(TRANSACTION_GET_TOKEN_PAYLOAD, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
