/*
 * Defines a Binder interface with five calls and both ends of its transport. Stub is the server
 * side: onTransact checks the interface token, reads the arguments from the request parcel in a
 * fixed order, calls the abstract method, then writes a no-exception marker followed by any
 * result. RemoteProxy is the client side; it writes the same token and arguments in that same
 * order and reads the reply back. asInterface chooses between the two, handing out the local Stub
 * directly when the binder lives in the caller's process and a proxy otherwise.
 */
package com.ralvivan.function.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface SeviceFunctionManage extends IInterface {
    abstract class Stub extends Binder implements SeviceFunctionManage{
        private static final String DESCRIPTOR = "com.ralvivan.function.service.SeviceFunctionManage";
        /**
         * Transaction codes shared by Stub and RemoteProxy. Each code must map to the same method
         * on both sides, so reordering them would make calls land in the wrong method.
         */
        static final int TRANSACTION_isReady = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_clearAndReset = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getInfo = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_forwardCommand = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 4);
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // can find it within the same process.
            attachInterface(this, DESCRIPTOR);
        }
        public static SeviceFunctionManage asInterface(IBinder iObject) {
            if ((iObject == null)) {
                return null;
            }
            // A local match means the caller and the service share a process, so calls go straight
            // to the object without parcels; otherwise RemoteProxy marshals each call.
            IInterface iInterface = iObject.queryLocalInterface(DESCRIPTOR);
            if (((iInterface != null) && (iInterface instanceof SeviceFunctionManage))) {
                return ((SeviceFunctionManage) iInterface);
            }
            return new RemoteProxy(iObject);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int iCode, Parcel iData, Parcel iReply, int iFlags) throws RemoteException {
            switch (iCode) {
                case TRANSACTION_isReady: {
                    // enforceInterface checks the token that the proxy wrote with
                    // writeInterfaceToken, and it throws SecurityException on a mismatch before
                    // any argument is read.
                    iData.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isReady();
                    iReply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false; the proxy treats any
                    // non-zero value as true.
                    iReply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_clearAndReset: {
                    iData.enforceInterface(DESCRIPTOR);
                    this.clearAndReset();
                    iReply.writeNoException();
                    return true;
                }
                case TRANSACTION_getInfo: {
                    iData.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = iData.readString();
                    Bundle _result = this.getInfo(_arg0);
                    iReply.writeNoException();
                    // A leading int marks presence: 1 followed by the Bundle, or 0 alone for null,
                    // which the proxy reads back the same way.
                    if ((_result != null)) {
                        iReply.writeInt(1);
                        _result.writeToParcel(iReply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        iReply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_forwardCommand: {
                    iData.enforceInterface(DESCRIPTOR);
                    SeviceFunctionManage _arg0;
                    // The caller's binder is wrapped through asInterface, so a null binder becomes
                    // a null argument and a local one is used directly.
                    _arg0 = Stub.asInterface(iData.readStrongBinder());
                    String _arg1;
                    // The two strings are read in the order the proxy writes them: password first,
                    // then command.
                    _arg1 = iData.readString();
                    String _arg2;
                    _arg2 = iData.readString();
                    this.forwardCommand(_arg0, _arg1, _arg2);
                    iReply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerListener: {
                    iData.enforceInterface(DESCRIPTOR);
                    SeviceFunctionManage _arg0;
                    _arg0 = Stub.asInterface(iData.readStrongBinder());
                    this.registerListener(_arg0);
                    iReply.writeNoException();
                    return true;
                }
                // Answers the standard descriptor query with DESCRIPTOR; unknown codes fall
                // through to Binder's default handling below.
                case IBinder.INTERFACE_TRANSACTION: {
                    iReply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            return super.onTransact(iCode, iData, iReply, iFlags);
        }

        /**
         * Each call obtains a request parcel and a reply parcel and recycles both in finally, so
         * they return to the pool even when transact or readException throws.
         */
        private static class RemoteProxy implements SeviceFunctionManage {

            private IBinder remote;

            RemoteProxy(IBinder iRemote) {
                remote = iRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean isReady() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking call that waits for the reply.
                    remote.transact(Stub.TRANSACTION_isReady, _data, _reply, 0);
                    // readException rethrows here any exception that the server wrote in place of
                    // the no-exception marker.
                    _reply.readException();
                    _result = (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void clearAndReset() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_clearAndReset, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getInfo(String iTag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(iTag);
                    remote.transact(Stub.TRANSACTION_getInfo, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = Bundle.CREATOR.createFromParcel(_reply);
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
            public void forwardCommand(SeviceFunctionManage iOwner, String iPassWord, String iCommand) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null owner is sent as a null binder. Otherwise its asBinder is sent, which
                    // for a proxy is the remote binder it wraps, so the object is not wrapped
                    // twice.
                    _data.writeStrongBinder((((iOwner != null)) ? (iOwner.asBinder()) : (null)));
                    _data.writeString(iPassWord);
                    _data.writeString(iCommand);
                    remote.transact(Stub.TRANSACTION_forwardCommand, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returning the wrapped binder lets a proxy be passed on as an argument and reach
                // the service as the original object.
                return remote;
            }

            @Override
            public void registerListener(SeviceFunctionManage iListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((iListener != null)) ? (iListener.asBinder()) : (null)));
                    remote.transact(Stub.TRANSACTION_registerListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
    /**
     * Every call may throw RemoteException, since through RemoteProxy it crosses a process
     * boundary.
     */
    boolean isReady()throws RemoteException;
    void	clearAndReset()throws RemoteException;
    Bundle	getInfo(String iTag)throws RemoteException;
    void    forwardCommand(SeviceFunctionManage iOwner, String iPassWord, String iCommand )throws RemoteException;
    void	registerListener(SeviceFunctionManage iListener)throws RemoteException;
}
