/*
 * Stand-in for the binder interface of the token service, the system service "TokenService" that
 * holds the device's signed tokens (such as the DDT token). The service is part of the device and
 * is not rebuilt here: a host without it gives no binder, and asInterface then gives no service.
 */
package com.garrobex.tokenservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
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

        /**
         * @return the service behind the binder when it runs in this process, else null
         */
        public static ITokenService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ITokenService ? (ITokenService) local : null;
        }
    }
}
