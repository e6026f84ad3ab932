/*
 * Defines a Binder interface for starting and stopping an alarm service across processes, in the
 * shape that AIDL tools produce. Stub is the server side: a service subclasses it and implements
 * the three methods, and onTransact turns each incoming transaction code back into one of those
 * calls. Proxy is the client side: each method writes the interface token and its arguments into a
 * Parcel, sends it with the matching code and rethrows any exception the server reported.
 * asInterface picks between the two, so callers hold the same interface whether the service is
 * local or remote. Both sides must agree on DESCRIPTOR, the codes and the argument order.
 */
package com.galsadex.emergency;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 告警服务接口（按AIDL生成代码的形式手写）：开始、停止告警
 */
public interface AidlAlarmInterface extends IInterface {

    void startService() throws RemoteException;

    void stopService() throws RemoteException;

    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException;

    abstract class Stub extends Binder implements AidlAlarmInterface {
        private static final String DESCRIPTOR = "com.galsadex.emergency.AidlAlarmInterface";
        static final int TRANSACTION_startService = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_stopService = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_basicTypes = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * 同一进程内返回服务端对象本身，跨进程时返回代理
         */
        public static AidlAlarmInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds the Stub registered by attachInterface only when the
            // binder lives in this process; calls then run directly with no Parcel.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AidlAlarmInterface) {
                return (AidlAlarmInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the three consecutive method codes go to Binder's default handling, so
            // a new method needs the next code and a wider upper bound here.
            if (code < TRANSACTION_startService || code > TRANSACTION_basicTypes) {
                return super.onTransact(code, data, reply, flags);
            }
            // Reads the token the proxy wrote with writeInterfaceToken and rejects a call made for
            // another descriptor.
            data.enforceInterface(DESCRIPTOR);
            if (code == TRANSACTION_startService) {
                startService();
            } else if (code == TRANSACTION_stopService) {
                stopService();
            } else {
                // Arguments are read in exactly the order Proxy.basicTypes writes them; the
                // boolean travels as an int, 1 or 0.
                basicTypes(data.readInt(), data.readLong(), data.readInt() != 0, data.readFloat(), data.readDouble(), data.readString());
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements AidlAlarmInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Recycles both parcels in finally, so a Parcel from begin() must not be used after
             * this call; flags 0 makes the caller wait for the reply.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private Parcel begin() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void startService() throws RemoteException {
                call(TRANSACTION_startService, begin());
            }

            @Override
            public void stopService() throws RemoteException {
                call(TRANSACTION_stopService, begin());
            }

            @Override
            public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {
                Parcel data = begin();
                data.writeInt(anInt);
                data.writeLong(aLong);
                data.writeInt(aBoolean ? 1 : 0);
                data.writeFloat(aFloat);
                data.writeDouble(aDouble);
                data.writeString(aString);
                call(TRANSACTION_basicTypes, data);
            }
        }
    }
}
