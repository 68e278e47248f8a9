/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.pelsavio.trendvpn;
/**
 * Defines a Binder interface for a remote VPN-side service. Its calls check DNS queries and
 * connections, return an IBlockRecord for an HTTP block page, pass raw DNS or IP packet bytes in,
 * and fetch a packet byte array back. A caller gets an implementation from Stub.asInterface. A
 * service in the same process is returned directly; otherwise a Proxy writes each call into a
 * Parcel and sends it with transact. On the receiving side, Stub.onTransact picks the call by
 * transaction code, reads the arguments in the same order the Proxy wrote them, calls the abstract
 * method and writes the result. If transact returns false and a default was set, the Proxy calls
 * that default instead.
 */
public interface IVpnService extends android.os.IInterface
{
  /** Default implementation for IVpnService. */
  public static class Default implements com.pelsavio.trendvpn.IVpnService
  {
    /**
     * Every method of Default returns false or null or does nothing, and asBinder returns null, so
     * it has no remote side.
     */
    @Override public boolean checkDNSQuery(java.lang.String domain) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean checkConnection(int uid, java.lang.String ip, int port, java.lang.String domain, int protocol) throws android.os.RemoteException
    {
      return false;
    }
    @Override public com.pelsavio.trendvpn.IBlockRecord checkHttpBlockPage(int uid, int socket, java.lang.String url, java.lang.String ip, int port) throws android.os.RemoteException
    {
      return null;
    }
    @Override public void handleDnsRequestPkt(byte[] pkt, int length) throws android.os.RemoteException
    {
    }
    @Override public boolean checkNeedHandleIp(int uid, java.lang.String ip) throws android.os.RemoteException
    {
      return false;
    }
    @Override public void handleIpPkt(int uid, byte[] pkt, int length) throws android.os.RemoteException
    {
    }
    @Override public byte[] getPktToWriteTun() throws android.os.RemoteException
    {
      return null;
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.pelsavio.trendvpn.IVpnService
  {
    /**
     * The Proxy writes this string as the interface token of every call, and onTransact checks it
     * with enforceInterface, so both ends must use the same value.
     */
    private static final java.lang.String DESCRIPTOR = "com.pelsavio.trendvpn.IVpnService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.pelsavio.trendvpn.IVpnService interface,
     * generating a proxy if needed.
     */
    public static com.pelsavio.trendvpn.IVpnService asInterface(android.os.IBinder obj)
    {
      // A null binder yields null rather than a proxy.
      if ((obj==null)) {
        return null;
      }
      // A non-null local interface means the binder lives in this process, so calls skip parceling
      // entirely.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.pelsavio.trendvpn.IVpnService))) {
        return ((com.pelsavio.trendvpn.IVpnService)iin);
      }
      return new com.pelsavio.trendvpn.IVpnService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          // INTERFACE_TRANSACTION is answered with the descriptor alone, with no token check and
          // no exception header.
          return true;
        }
        case TRANSACTION_checkDNSQuery:
        {
          // enforceInterface throws a SecurityException when the caller's token differs from the
          // descriptor.
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          boolean _result = this.checkDNSQuery(_arg0);
          reply.writeNoException();
          // The boolean crosses as an int, 1 or 0, and the Proxy reads any nonzero value as true.
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_checkConnection:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          // The read order uid, ip, port, domain, protocol must match the write order in
          // Proxy.checkConnection; a mismatch would misread every later field.
          _arg0 = data.readInt();
          java.lang.String _arg1;
          _arg1 = data.readString();
          int _arg2;
          _arg2 = data.readInt();
          java.lang.String _arg3;
          _arg3 = data.readString();
          int _arg4;
          _arg4 = data.readInt();
          boolean _result = this.checkConnection(_arg0, _arg1, _arg2, _arg3, _arg4);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_checkHttpBlockPage:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          java.lang.String _arg2;
          _arg2 = data.readString();
          java.lang.String _arg3;
          _arg3 = data.readString();
          int _arg4;
          _arg4 = data.readInt();
          com.pelsavio.trendvpn.IBlockRecord _result = this.checkHttpBlockPage(_arg0, _arg1, _arg2, _arg3, _arg4);
          reply.writeNoException();
          // A null result is sent as a single 0 int; otherwise a 1 comes first, followed by the
          // fields of the record. Proxy.checkHttpBlockPage reads this flag before it calls
          // CREATOR.
          if ((_result!=null)) {
            reply.writeInt(1);
            // IBlockRecord.writeToParcel does not look at the flags, so
            // PARCELABLE_WRITE_RETURN_VALUE changes nothing in its output.
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_handleDnsRequestPkt:
        {
          data.enforceInterface(descriptor);
          byte[] _arg0;
          // createByteArray yields null when the sender wrote a null array. The separate length
          // int is passed on as sent and is never checked against the array size.
          _arg0 = data.createByteArray();
          int _arg1;
          _arg1 = data.readInt();
          this.handleDnsRequestPkt(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_checkNeedHandleIp:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          java.lang.String _arg1;
          _arg1 = data.readString();
          boolean _result = this.checkNeedHandleIp(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_handleIpPkt:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          byte[] _arg1;
          _arg1 = data.createByteArray();
          int _arg2;
          _arg2 = data.readInt();
          this.handleIpPkt(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getPktToWriteTun:
        {
          data.enforceInterface(descriptor);
          byte[] _result = this.getPktToWriteTun();
          reply.writeNoException();
          // A null result is written as a null array, and the Proxy's createByteArray turns it
          // back into null.
          reply.writeByteArray(_result);
          return true;
        }
        default:
        {
          // Unknown codes go to Binder.onTransact, which returns false for them; the calling Proxy
          // then falls back to getDefaultImpl.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.pelsavio.trendvpn.IVpnService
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
      @Override public boolean checkDNSQuery(java.lang.String domain) throws android.os.RemoteException
      {
        // Both parcels come from the Parcel pool, and the finally block returns them on every
        // path, including the early default-impl return.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(domain);
          // With flags 0 the call is synchronous and blocks until the remote onTransact has
          // written the reply.
          boolean _status = mRemote.transact(Stub.TRANSACTION_checkDNSQuery, _data, _reply, 0);
          // The default implementation is used only when transact reports the call as unhandled
          // and setDefaultImpl stored a non-null service; otherwise the reply is read.
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().checkDNSQuery(domain);
          }
          // readException rethrows an exception that the remote side recorded, and it consumes the
          // header that writeNoException wrote before the result.
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean checkConnection(int uid, java.lang.String ip, int port, java.lang.String domain, int protocol) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(uid);
          _data.writeString(ip);
          _data.writeInt(port);
          _data.writeString(domain);
          _data.writeInt(protocol);
          boolean _status = mRemote.transact(Stub.TRANSACTION_checkConnection, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().checkConnection(uid, ip, port, domain, protocol);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public com.pelsavio.trendvpn.IBlockRecord checkHttpBlockPage(int uid, int socket, java.lang.String url, java.lang.String ip, int port) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        com.pelsavio.trendvpn.IBlockRecord _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(uid);
          _data.writeInt(socket);
          _data.writeString(url);
          _data.writeString(ip);
          _data.writeInt(port);
          boolean _status = mRemote.transact(Stub.TRANSACTION_checkHttpBlockPage, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().checkHttpBlockPage(uid, socket, url, ip, port);
          }
          _reply.readException();
          // This reads the null flag that Stub.onTransact wrote: 0 gives null, and 1 means an
          // IBlockRecord follows, read field by field by its Parcel constructor.
          if ((0!=_reply.readInt())) {
            _result = com.pelsavio.trendvpn.IBlockRecord.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void handleDnsRequestPkt(byte[] pkt, int length) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The whole array is copied into the parcel no matter what length says, so a large pkt
          // costs its full size per call.
          _data.writeByteArray(pkt);
          _data.writeInt(length);
          boolean _status = mRemote.transact(Stub.TRANSACTION_handleDnsRequestPkt, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().handleDnsRequestPkt(pkt, length);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public boolean checkNeedHandleIp(int uid, java.lang.String ip) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(uid);
          _data.writeString(ip);
          boolean _status = mRemote.transact(Stub.TRANSACTION_checkNeedHandleIp, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().checkNeedHandleIp(uid, ip);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void handleIpPkt(int uid, byte[] pkt, int length) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(uid);
          _data.writeByteArray(pkt);
          _data.writeInt(length);
          boolean _status = mRemote.transact(Stub.TRANSACTION_handleIpPkt, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().handleIpPkt(uid, pkt, length);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public byte[] getPktToWriteTun() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        byte[] _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Only the interface token is sent, because the call has no arguments.
          boolean _status = mRemote.transact(Stub.TRANSACTION_getPktToWriteTun, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getPktToWriteTun();
          }
          _reply.readException();
          _result = _reply.createByteArray();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * The field is static, so a single default implementation is shared by every Proxy instance.
       */
      public static com.pelsavio.trendvpn.IVpnService sDefaultImpl;
    }
    /**
     * FIRST_CALL_TRANSACTION is 1, so the codes run from 1 for checkDNSQuery to 7 for
     * getPktToWriteTun. Proxy and onTransact use these same constants to match each call.
     */
    static final int TRANSACTION_checkDNSQuery = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_checkConnection = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_checkHttpBlockPage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_handleDnsRequestPkt = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_checkNeedHandleIp = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_handleIpPkt = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_getPktToWriteTun = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    public static boolean setDefaultImpl(com.pelsavio.trendvpn.IVpnService impl) {
      // Only the first non-null implementation is stored; after that every call returns false and
      // leaves the stored value unchanged.
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.pelsavio.trendvpn.IVpnService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  /**
   * Methods of the Binder contract. Each Proxy call may throw RemoteException when the transaction
   * fails or the remote side reports an exception.
   */
  public boolean checkDNSQuery(java.lang.String domain) throws android.os.RemoteException;
  public boolean checkConnection(int uid, java.lang.String ip, int port, java.lang.String domain, int protocol) throws android.os.RemoteException;
  public com.pelsavio.trendvpn.IBlockRecord checkHttpBlockPage(int uid, int socket, java.lang.String url, java.lang.String ip, int port) throws android.os.RemoteException;
  public void handleDnsRequestPkt(byte[] pkt, int length) throws android.os.RemoteException;
  public boolean checkNeedHandleIp(int uid, java.lang.String ip) throws android.os.RemoteException;
  public void handleIpPkt(int uid, byte[] pkt, int length) throws android.os.RemoteException;
  public byte[] getPktToWriteTun() throws android.os.RemoteException;
}
