/*
 * Declares the service's remote API and the Binder code behind it. Both sides share eight numbered
 * transactions. ServiceProxy turns each method into a parcel that starts with the interface token,
 * followed by the arguments in a fixed order, and sends it synchronously. Stub.onTransact checks
 * the token, reads the arguments in that same order, calls the abstract method and writes a
 * no-exception header plus any result. Nullable bundles and booleans travel as int flags, so
 * reader and writer must use the same convention for each field.
 */
package com.ralvivan.function.xDSL.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IXdslService extends IInterface {
	void setParam(String clientName, String param) throws RemoteException;

	boolean setBundle(String clientName, Bundle value) throws RemoteException;

	void setLongParam(String clientName, long listeningCodes)
			throws RemoteException;

	Bundle getBundle(String clientName) throws RemoteException;

	void register(String clientName, IXdslClientLisener recieverCallback)
			throws RemoteException;

	void stop(String clientName) throws RemoteException;

	long[] getStatusCodes() throws RemoteException;

	boolean setModem(boolean autoBoot, long code) throws RemoteException;

	public static abstract class Stub extends Binder implements
			IXdslService {
		private static final String descriptor = "com.ralvivan.function.xDSL.service.IXdslService";

		/**
		 * Each proxy method and its matching case below must use the same code and the same
		 * argument order; changing one side alone misreads the parcel.
		 */
		static final int transactSetParam = 1;

		static final int transactSetBundle = 2;

		static final int transactSetLong = 3;

		static final int transactGetBundle = 4;

		static final int transactRegister = 5;

		static final int transactStop = 6;

		static final int transactGetStatusCodes = 7;
		
		static final int transactSetModem = 8;
		

		public Stub() {
			this.attachInterface(this, descriptor);
		}

		/**
		 * Returns null for a null binder, the local Stub for an in-process binder, and a
		 * ServiceProxy otherwise.
		 */
		public static IXdslService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = (IInterface) obj
					.queryLocalInterface(IXdslService.Stub.descriptor);
			if ((iin != null) && (iin instanceof IXdslService)) {
				return ((IXdslService) iin);
			}

			return new IXdslService.Stub.ServiceProxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws android.os.RemoteException {

			switch (code) {
			case transactSetParam: {
				data.enforceInterface(descriptor);
				this.setParam(data.readString(), data.readString());
				reply.writeNoException();
				return true;
			}
			case transactSetBundle: {
				data.enforceInterface(descriptor);
				// The proxy writes an int flag before the bundle: 0 means null and nothing
				// follows, while any other value means a Bundle follows. The flag therefore has to
				// be read before CREATOR.
				boolean _result = this.setBundle(data.readString(),
						data.readInt() == 0 ? null : Bundle.CREATOR
								.createFromParcel(data));
				reply.writeNoException();
				// The boolean travels as an int, 1 for true and 0 for false; the proxy turns any
				// nonzero value back into true.
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case transactSetLong: {
				data.enforceInterface(descriptor);
				this.setLongParam(data.readString(), data.readLong());
				reply.writeNoException();
				return true;
			}
			case transactGetBundle: {
				data.enforceInterface(descriptor);
				Bundle _result = this.getBundle(data.readString());
				reply.writeNoException();
				// Uses the same null-flag convention for the reply: 1 followed by the bundle, or
				// just 0, which the proxy's getBundle turns back into null.
				if ((_result != null)) {
					reply.writeInt(1);
					_result.writeToParcel(reply,
							android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}

			case transactRegister: {
				data.enforceInterface(descriptor);
				// The callback arrives as a raw binder, and asInterface wraps it in a client
				// proxy. A null binder from the client becomes a null listener.
				this.register(data.readString(), IXdslClientLisener.Stub
						.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case transactStop: {
				data.enforceInterface(descriptor);
				this.stop(data.readString());
				reply.writeNoException();
				return true;
			}
			case transactGetStatusCodes: {
				data.enforceInterface(descriptor);
				long[] _result = this.getStatusCodes();
				reply.writeNoException();
				// createLongArray on the proxy side gives back null if this array is null.
				reply.writeLongArray(_result);
				return true;
			}
			
			case transactSetModem: {
				data.enforceInterface(descriptor);
				// Reads the values in the order the proxy wrote them: the autoBoot int first, then
				// the long code. Any nonzero int counts as true.
				boolean _result = this.setModem(data.readInt() == 0 ? false : true, data.readLong());
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}

			// Answers the framework's standard descriptor query with the string alone, without an
			// exception header.
			case IBinder.INTERFACE_TRANSACTION: {
				reply.writeString(descriptor);
				return true;
			}

			}
			// Unknown codes fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);

		}

		/**
		 * Client side of the service API. Every method obtains two parcels and recycles them in
		 * finally, so they go back to the pool even when transact or readException throws.
		 */
		private static class ServiceProxy implements IXdslService {
			private IBinder remote;

			ServiceProxy(IBinder obj) {
				this.remote = obj;
			}

			public String getDescriptor() {
				return descriptor;
			}

			@Override
			public void stop(String clientName) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(descriptor);
					_data.writeString(clientName);
					// Flags 0 block the caller until the service has run stop and replied.
					this.remote.transact(transactStop, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setLongParam(String clientName, long listeningCodes)
					throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(descriptor);
					_data.writeString(clientName);
					_data.writeLong(listeningCodes);
					this.remote.transact(transactSetLong, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void register(String clientName, IXdslClientLisener proxy)
					throws RemoteException {

				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(descriptor);
					_data.writeString(clientName);
					// A null listener is sent as a null binder, and the service side turns it back
					// into null through asInterface.
					_data.writeStrongBinder((((proxy != null)) ? (proxy
							.asBinder()) : (null)));
					this.remote.transact(transactRegister, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setParam(String clientName, String param)
					throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(descriptor);
					_data.writeString(clientName);
					_data.writeString(param);
					this.remote.transact(transactSetParam, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean setBundle(String clientName, Bundle value)
					throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(descriptor);
					_data.writeString(clientName);
					// The flag lets the Stub tell a null bundle from an empty one.
					if ((value != null)) {
						_data.writeInt(1);
						value.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					this.remote.transact(transactSetBundle, _data, _reply, 0);
					_reply.readException();
					// The return expression is evaluated before finally recycles the reply.
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean setModem(boolean autoBoot, long modem)
					throws RemoteException {
				
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(descriptor);
					// Written in the order the Stub reads them: the int flag, then the long.
					_data.writeInt(autoBoot?1:0);
					_data.writeLong(modem);
					this.remote.transact(transactSetModem, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public long[] getStatusCodes() throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(descriptor);
					// Carries only the interface token, with no other arguments.
					this.remote
							.transact(transactGetStatusCodes, _data, _reply, 0);
					_reply.readException();
					return _reply.createLongArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public Bundle getBundle(String clientName) throws RemoteException {
				// _result is set inside try and returned only after finally has recycled both
				// parcels.
				Bundle _result;
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(descriptor);
					_data.writeString(clientName);
					this.remote.transact(transactGetBundle, _data, _reply, 0);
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

		}
	}

}
