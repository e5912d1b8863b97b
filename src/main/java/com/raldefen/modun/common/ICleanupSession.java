/*
 * Binder interface through which a client registers a cleanup callback for a cleanup type,
 * optionally with a package-name list. Both proxy calls are one-way: they write the token and
 * arguments, send them without a reply parcel, and return without waiting. Stub.onTransact reads
 * the arguments in the same order, converts the callback binder with
 * ICleanupCallback.Stub.asInterface, and calls the implementation.
 */
package com.raldefen.modun.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ICleanupSession extends IInterface {

	public static abstract class Stub extends Binder implements ICleanupSession {
		private static final String DESCRIPTOR = "com.raldefen.modun.common.ICleanupSession";
		/**
		 * Proxy and stub must agree on these codes; adding a method needs a new code rather than
		 * reusing an existing one.
		 */
		static final int TRANSACTION_registerCallback = 1;
		static final int TRANSACTION_registerCallbackWithList = 2;

		private static class Proxy implements ICleanupSession {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void registerCallback(int cleanType, ICleanupCallback cb)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(cleanType);
					// A null callback travels as a null binder, and asInterface on the receiving
					// side turns it back into null.
					data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
					// FLAG_ONEWAY with a null reply means the caller does not block, and
					// exceptions thrown by the implementation never come back to it.
					mRemote.transact(TRANSACTION_registerCallback, data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public void registerCallbackWithList(int cleanType,
					List<String> pkgNameList, ICleanupCallback cb)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(cleanType);
					data.writeStringList(pkgNameList);
					data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
					mRemote.transact(TRANSACTION_registerCallbackWithList,
							data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}
		}

		public static ICleanupSession asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ICleanupSession) {
				return (ICleanupSession) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_registerCallback: {
				data.enforceInterface(DESCRIPTOR);
				int cleanType = data.readInt();
				ICleanupCallback cb = ICleanupCallback.Stub.asInterface(data
						.readStrongBinder());
				registerCallback(cleanType, cb);
				// No reply is written, because one-way calls have no reply to fill.
				return true;
			}
			case TRANSACTION_registerCallbackWithList: {
				data.enforceInterface(DESCRIPTOR);
				int cleanType = data.readInt();
				List<String> pkgNameList = data.createStringArrayList();
				ICleanupCallback cb = ICleanupCallback.Stub.asInterface(data
						.readStrongBinder());
				registerCallbackWithList(cleanType, pkgNameList, cb);
				return true;
			}
			}
			// Codes not handled above are passed to Binder.onTransact.
			return super.onTransact(code, data, reply, flags);
		}
	}

	void registerCallback(int cleanType, ICleanupCallback cb)
			throws RemoteException;

	void registerCallbackWithList(int cleanType, List<String> pkgNameList,
			ICleanupCallback cb) throws RemoteException;
}
