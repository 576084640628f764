/*
 * Binder contract with a single call, sendMessage(String) returning boolean. Stub unpacks incoming
 * transactions and calls the implementation, Proxy packs the same call into Parcels for a remote
 * binder, and asInterface picks between them. Both sides must agree on DESCRIPTOR, on
 * TRANSACTION_sendMessage and on the order: a string in, then a no-exception marker and an int 1
 * or 0 out.
 */
package com.selvolin.cijian.live.match.socketServer;

public interface IBackService extends android.os.IInterface {
	public boolean sendMessage(String message) throws android.os.RemoteException;
	public static abstract class Stub extends android.os.Binder implements com.selvolin.cijian.live.match.socketServer.IBackService
	{
		/**
		 * This token is written by Proxy and checked by enforceInterface in onTransact; a caller
		 * with a different token is rejected there.
		 */
		private static final java.lang.String DESCRIPTOR = "com.selvolin.cijian.live.match.socketServer.IBackService";
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		/**
		 * A null binder gives null. A binder from the same process yields its local Stub directly
		 * with no marshalling, and any other binder is wrapped in a Proxy.
		 */
		public static com.selvolin.cijian.live.match.socketServer.IBackService asInterface(android.os.IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.selvolin.cijian.live.match.socketServer.IBackService)))
			{
				return ((com.selvolin.cijian.live.match.socketServer.IBackService)iin);
			}
			return new com.selvolin.cijian.live.match.socketServer.IBackService.Stub.Proxy(obj);
		}
		@Override public android.os.IBinder asBinder()
		{
			return this;
		}
		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			switch (code)
			{
				// This answers the interface query by replying with DESCRIPTOR.
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_sendMessage:
				{
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					// The result is written as int 1 for true and 0 for false, after
					// writeNoException, which is the order Proxy reads back.
					boolean _result = this.sendMessage(_arg0);
					reply.writeNoException();
					reply.writeInt(((_result)?(1):(0)));
					return true;
				}
			}
			// Unknown codes fall through to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements com.selvolin.cijian.live.match.socketServer.IBackService
		{
			private android.os.IBinder mRemote;
			Proxy(android.os.IBinder remote)
			{
				mRemote = remote;
			}
			@Override public android.os.IBinder asBinder()
			{
				return mRemote;
			}
			public java.lang.String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}
			/**
			 * The call blocks on transact with flags 0. readException rethrows any exception
			 * recorded by the remote side, and a nonzero int becomes true. The finally block
			 * recycles both Parcels even when the call throws.
			 */
			@Override public boolean sendMessage(java.lang.String message) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(message);
					mRemote.transact(Stub.TRANSACTION_sendMessage, _data, _reply, 0);
					_reply.readException();
					_result = (0!=_reply.readInt());
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
		/**
		 * This is the first user transaction code, and onTransact and Proxy must use the same
		 * value.
		 */
		static final int TRANSACTION_sendMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
	}
}
