/*
 * Exposes an AIDL binder that forwards every packet, DNS and connection check to the handler and
 * checker objects held in VpnManager. Each call reads the VpnManager field again, so handlers can
 * be installed or cleared while clients stay bound. When no handler is installed, the call falls
 * back to allow, null or no-op. The bind, unbind and destroy callbacks publish the service state
 * through the shared status LiveData.
 */
package com.pelsavio.trendvpn.core

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.RemoteException
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.pelsavio.trendvpn.IBlockRecord
import com.pelsavio.trendvpn.IVpnService

/**
 * Implement by interface IVpnService.aidl, in order to get / handle traffic of VpnService
 * For application to bind and call function
 */
class VpnUrlChecker : Service() {

    override fun onBind(intent: Intent): IBinder? {
        // Runs on the main thread, which MutableLiveData.value requires, and marks the service
        // running as soon as a client binds.
        _status.value = VpnManager.STATUS_RUNNING
        return mBinder
    }

    override fun onUnbind(intent: Intent): Boolean {
        // Returning the default from super means the system will not call onRebind for later
        // binds.
        _status.value = VpnManager.STATUS_STOP
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        // A separate value from STATUS_STOP lets observers tell destruction apart from a plain
        // unbind.
        _status.value = VpnManager.STATUS_STOP_EXIT
        super.onDestroy()
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed. The system's restart
     * passes a null intent.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The intent is never read, so the null intent from a system restart needs no handling.
        return START_STICKY
    }

    /**
     * These methods run on binder threads, not the main thread.
     */
    private val mBinder: IBinder = object : IVpnService.Stub() {
        @Throws(RemoteException::class)
        override fun checkDNSQuery(domain: String): Boolean {
            // Copying the field to a local lets the null check and the call use the same object
            // even if VpnManager clears it in between.
            val handler = VpnManager.mVpnTrafficHandler
            // With no handler installed, the DNS query is allowed, because false means do not
            // block.
            return if (null != handler)
                handler.checkNeedBlockDNSQuery(domain)
            else
                false
        }

        @Throws(RemoteException::class)
        override fun checkConnection(uid: Int, ip: String, port: Int, domain: String, protocol: Int): Boolean {
            val checker = VpnManager.mVpnConnectionChecker
            // With no checker installed, the connection is allowed.
            return if (null != checker)
                checker.checkNeedBlockConnection(uid, ip, port, domain, protocol)
            else
                false
        }

        override fun checkHttpBlockPage(uid: Int, socket: Int, url: String, ip: String, port: Int): IBlockRecord? {
            val checker = VpnManager.mVpnConnectionChecker
            // Returns null, meaning no block page, when no checker is installed.
            return if (null != checker)
                checker.checkHttpBlockPage(uid, url, ip, port)
            else
                null
        }

        override fun handleDnsRequestPkt(pkt: ByteArray?, length: Int) {
            // A null packet is dropped without being forwarded.
            if (null != pkt) {
                val handler = VpnManager.mVpnTrafficHandler
                if (null != handler)
                    handler.handleDnsRequestPkt(pkt, length)
            }
        }

        override fun checkNeedHandleIp(uid: Int, ip: String?): Boolean {
            // A null ip is reported as not needing handling.
            if (null == ip)
                return false
            val handler = VpnManager.mVpnTrafficHandler
            // Short-circuits, so the handler is only asked when it exists.
            return handler != null && handler.checkNeedHandleIpPkt(uid, ip)
        }

        override fun handleIpPkt(uid: Int, pkt: ByteArray?, length: Int) {
            if (null != pkt) {
                val handler = VpnManager.mVpnTrafficHandler
                if (null != handler)
                    handler.handleIpPkt(uid, pkt, length)
            }
        }

        override fun getPktToWriteTun(): ByteArray? {
            val handler = VpnManager.mVpnTrafficHandler
            // Returns null, meaning nothing to write to the tun device, when no handler is
            // installed.
            return if (null != handler)
                handler.getPktToWriteTun()
            else
                null
        }
    }

    companion object {
        /**
         * Shared by all instances through the companion object and starts as STATUS_STOP. It is
         * writable only inside the module, while observers get the read-only status.
         */
        internal val _status = MutableLiveData(VpnManager.STATUS_STOP)
        val status: LiveData<Int> = _status
    }
}
