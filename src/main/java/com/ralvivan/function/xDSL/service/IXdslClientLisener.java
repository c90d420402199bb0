/*
 * Defines the callback a client hands to the service, along with the Binder code that carries it
 * across processes. Stub is extended by the receiving object. asInterface returns either that
 * local object or a ClientProxy. The proxy writes the interface token, the long array and the
 * bundle list into a parcel and sends transaction 1. onTransact reads them back in the same order
 * and calls onData.
 */
package com.ralvivan.function.xDSL.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IXdslClientLisener extends IInterface {

	void onData(long[] modemReport, List<Bundle> content)
			throws RemoteException;

	public static abstract class Stub extends Binder implements
			IXdslClientLisener {
		private static final String descriptor = "com.ralvivan.function.xDSL.service.IXdslClientLisener";

		/**
		 * The proxy and onTransact must agree on this code.
		 */
		static final int transactionCode = 1;

		public Stub() {
			this.attachInterface(this, descriptor);
		}

		public static IXdslClientLisener asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A binder in the same process answers with the Stub itself, so calls skip parceling.
			// A remote binder yields null here and gets wrapped in a proxy.
			IInterface iin = (IInterface) obj
					.queryLocalInterface(IXdslClientLisener.Stub.descriptor);
			if ((iin != null)
					&& (iin instanceof IXdslClientLisener)) {
				return ((IXdslClientLisener) iin);
			}

			return new IXdslClientLisener.Stub.ClientProxy(
					obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {

			case transactionCode:
			{
				// Rejects a parcel whose leading token differs from this descriptor, so both sides
				// must keep the same string.
				data.enforceInterface(descriptor);
				long[] _arg0;
				_arg0 = data.createLongArray();
				List<Bundle> _arg1;
				_arg1 = data.createTypedArrayList(Bundle.CREATOR);
				this.onData(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}

			case IBinder.INTERFACE_TRANSACTION: {
				reply.writeString(descriptor);
				return true;
			}

			}
			return super.onTransact(code, data, reply, flags);

		}

		private static class ClientProxy implements
				IXdslClientLisener {
			private IBinder remote;

			ClientProxy(IBinder obj) {
				this.remote = obj;
			}

			public String getDescriptor() {
				return descriptor;
			}

			@Override
			public void onData(long[] modemReport, List<Bundle> content)
					throws RemoteException {

				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(descriptor);
					_data.writeLongArray(modemReport);
					_data.writeTypedList(content);
					// Flags 0 make the call wait for the reply, which readException then checks
					// for a reported exception.
					this.remote.transact(transactionCode, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}
		}

	}

}
