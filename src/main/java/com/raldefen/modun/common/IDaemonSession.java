/*
 * Binder interface with seven synchronous calls. Each Proxy method writes the token and arguments,
 * transacts with flags 0 and waits, then calls readException before reading any result.
 * Stub.onTransact checks the token, reads the arguments in the same order, calls the
 * implementation, and writes the no-exception marker before any result. Only isRunning, as an
 * int-encoded boolean, and fetchPackages, as a filled string list, return data; the other calls
 * return nothing. asInterface returns a local object when one is registered, and a Proxy
 * otherwise.
 */
package com.raldefen.modun.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface IDaemonSession extends IInterface {

	public static abstract class Stub extends Binder implements IDaemonSession {
		/**
		 * Checked by enforceInterface on every call; a token mismatch makes enforceInterface throw
		 * SecurityException.
		 */
		private static final String DESCRIPTOR = "com.raldefen.modun.common.IDaemonSession";
		/**
		 * Codes one to seven identify the methods on the wire; proxy and stub must agree, so
		 * renumbering breaks peers built with the old values.
		 */
		static final int TRANSACTION_scheduleCheck = 1;
		static final int TRANSACTION_setProtectedPackages = 2;
		static final int TRANSACTION_fetchPackages = 3;
		static final int TRANSACTION_isRunning = 4;
		static final int TRANSACTION_setIntervalMillis = 5;
		static final int TRANSACTION_setPackageLists = 6;
		static final int TRANSACTION_attachListener = 7;

		private static class Proxy implements IDaemonSession {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void scheduleCheck(List<String> pkgNameList, int event)
					throws RemoteException {
				// Parcels come from a pool and are recycled in finally, so they are returned to it
				// even when transact throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStringList(pkgNameList);
					_data.writeInt(event);
					mRemote.transact(TRANSACTION_scheduleCheck, _data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setProtectedPackages(List<String> pkgNameList)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStringList(pkgNameList);
					mRemote.transact(TRANSACTION_setProtectedPackages, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void fetchPackages(int listId, List<String> pkgNameList)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Only the list id is sent; the list argument is not marshalled on the way
					// out.
					_data.writeInt(listId);
					mRemote.transact(TRANSACTION_fetchPackages, _data, _reply,
							0);
					// readException must come before readStringList, because the stub writes the
					// no-exception marker ahead of the list; reading in any other order would
					// misparse the reply.
					_reply.readException();
					// readStringList fills the caller's list in place, so pkgNameList acts as an
					// output argument and must not be null.
					_reply.readStringList(pkgNameList);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isRunning() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_isRunning, _data, _reply, 0);
					_reply.readException();
					// The stub writes 1 for true and 0 for false; any non-zero int reads as true.
					return _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setIntervalMillis(long time) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(time);
					mRemote.transact(TRANSACTION_setIntervalMillis, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setPackageLists(List<String> protectedlist,
					List<String> blacklist) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Protected list first, then blacklist, matching the read order in onTransact.
					_data.writeStringList(protectedlist);
					_data.writeStringList(blacklist);
					mRemote.transact(TRANSACTION_setPackageLists, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			@Override
			public void attachListener(IBinder caller, String packageName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The caller is sent as a binder reference, so the remote side receives a
					// handle to the same object rather than a copy.
					_data.writeStrongBinder(caller);
					_data.writeString(packageName);
					mRemote.transact(TRANSACTION_attachListener, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Returns null for a null binder, the local implementation when queryLocalInterface finds
		 * one of this type, and otherwise a new Proxy on each call.
		 */
		public static IDaemonSession asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IDaemonSession) {
				return (IDaemonSession) iin;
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
			case TRANSACTION_scheduleCheck: {
				data.enforceInterface(DESCRIPTOR);
				List<String> args_pkgNameList = data.createStringArrayList();
				int args_event = data.readInt();
				scheduleCheck(args_pkgNameList, args_event);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setProtectedPackages: {
				data.enforceInterface(DESCRIPTOR);
				List<String> args_pkgNameList = data.createStringArrayList();
				setProtectedPackages(args_pkgNameList);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_fetchPackages: {
				data.enforceInterface(DESCRIPTOR);
				int args_listId = data.readInt();
				// An empty list is created for the implementation to fill; it is written after the
				// no-exception marker, matching the proxy's read order.
				List<String> args_pkgNameList = new ArrayList<String>();
				fetchPackages(args_listId, args_pkgNameList);
				reply.writeNoException();
				reply.writeStringList(args_pkgNameList);
				return true;
			}
			case TRANSACTION_isRunning: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = isRunning();
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setIntervalMillis: {
				data.enforceInterface(DESCRIPTOR);
				long _arg0 = data.readLong();
				setIntervalMillis(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setPackageLists: {
				data.enforceInterface(DESCRIPTOR);
				List<String> _arg0 = data.createStringArrayList();
				List<String> _arg1 = data.createStringArrayList();
				setPackageLists(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_attachListener: {
				data.enforceInterface(DESCRIPTOR);
				// readStrongBinder yields null when the proxy sent a null caller.
				IBinder _arg0 = data.readStrongBinder();
				String _arg1 = data.readString();
				attachListener(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			// Unrecognised codes go to Binder.onTransact, which returns false for codes it does
			// not handle.
			default: {
				return super.onTransact(code, data, reply, flags);
			}
			}
		}
	}

	/**
	 * Implementations extend Stub and supply these methods, which onTransact invokes for remote
	 * callers on a binder thread.
	 */
	void scheduleCheck(List<String> pkgNameList, int event)
			throws RemoteException;

	void setProtectedPackages(List<String> pkgNameList) throws RemoteException;

	/**
	 * pkgNameList is an output argument: results are added to it rather than returned.
	 */
	void fetchPackages(int listId, List<String> pkgNameList)
			throws RemoteException;

	boolean isRunning() throws RemoteException;

	void setIntervalMillis(long time) throws RemoteException;

	void setPackageLists(List<String> protectedlist, List<String> blacklist)
			throws RemoteException;
	
	void attachListener(IBinder caller, String packageName) throws RemoteException;
}
