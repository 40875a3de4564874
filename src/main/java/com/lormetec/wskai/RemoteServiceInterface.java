package com.lormetec.wskai;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The binder interface of the background service (SmtServService), as the AIDL tool would
 * generate it for an interface without methods.
 */
public interface RemoteServiceInterface extends IInterface {

    abstract class Stub extends Binder implements RemoteServiceInterface {

        private static final String DESCRIPTOR = "com.lormetec.wskai.RemoteServiceInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteServiceInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteServiceInterface) {
                return (RemoteServiceInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements RemoteServiceInterface {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
