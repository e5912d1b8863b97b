/*
 * Binder interface that carries a single completion notification made of a float size and a
 * package-name list. asInterface returns the local object when the binder belongs to this process
 * and otherwise wraps it in Proxy, which marshals the arguments into a parcel. Stub.onTransact
 * unmarshals them in the same order and calls the implementation.
 */
package com.raldefen.modun.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ICleanupCallback extends IInterface {

	public static abstract class Stub extends Binder implements ICleanupCallback {
		/**
		 * Interface token written by every proxy call and checked by enforceInterface; both sides
		 * must use the same string.
		 */
		private static final String DESCRIPTOR = "com.raldefen.modun.common.ICleanupCallback";
		static final int TRANSACTION_onCleanupDone = 1;

		private static class Proxy implements ICleanupCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void onCleanupDone(float cleanSize, List<String> pkgNameList)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeFloat(cleanSize);
					data.writeStringList(pkgNameList);
					// Flags 0 make the call synchronous, so the caller blocks until the remote
					// side replies; readException then rethrows any exception the remote side
					// reported.
					mRemote.transact(TRANSACTION_onCleanupDone, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		/**
		 * attachInterface registers this object, so queryLocalInterface in asInterface finds it
		 * for callers in the same process.
		 */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ICleanupCallback asInterface(IBinder b) {
			if (b == null) {
				return null;
			}
			IInterface iin = b.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ICleanupCallback) {
				return (ICleanupCallback) iin;
			}
			return new Proxy(b);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onCleanupDone:
				data.enforceInterface(DESCRIPTOR);
				float cleanSize = data.readFloat();
				List<String> pkgNameList = data.createStringArrayList();
				this.onCleanupDone(cleanSize, pkgNameList);
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		
	}

	void onCleanupDone(float cleanSize, List<String> pkgNameList)
			throws RemoteException;
}
