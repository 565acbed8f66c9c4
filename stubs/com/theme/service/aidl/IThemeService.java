package com.theme.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the theme app's AIDL interface (com.theme.service.aidl.IThemeService, served by
 * com.bbk.theme for action com.bbk.theme.aidl), with the one call this app makes: setWallpaper
 * with the JSON that describes the wallpaper to apply.
 */
public interface IThemeService extends IInterface {
    void setWallpaper(String json) throws RemoteException;

    abstract class Stub extends Binder implements IThemeService {
        private static final String DESCRIPTOR = "com.theme.service.aidl.IThemeService";
        static final int TRANSACTION_setWallpaper = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IThemeService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IThemeService) {
                return (IThemeService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_setWallpaper) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            setWallpaper(data.readString());
            reply.writeNoException();
            return true;
        }

        private static final class Proxy implements IThemeService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setWallpaper(String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(json);
                    remote.transact(TRANSACTION_setWallpaper, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
