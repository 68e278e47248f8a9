/*
 * Runs the device VPN tunnel and forwards traffic decisions to a callback service bound through
 * AIDL. onStartCommand reads its settings from intent extras. startConnectionAndJni then binds the
 * callback service, establishes the tunnel through VpnBuilderHelper and starts the native engine
 * with the tunnel descriptor. onTryConnect and onHttpRequest compute verdicts asynchronously and
 * store them in mCache as pending BlockInfo entries. checkConnection and checkHttpBlockPage read
 * them back once they are no longer pending. On Q and later, a timer can rebuild the tunnel when
 * the system lockdown state differs from the one the tunnel was built for.
 */
package com.pelsavio.trendvpn.core

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.util.Log
import android.util.LruCache
import android.util.SparseArray
import androidx.annotation.RequiresApi
import com.pelsavio.trendvpn.IBlockRecord
import com.pelsavio.trendvpn.IVpnService
import com.pelsavio.trendvpn.util.Http
import java.io.FileOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Connections to this port are treated as DNS over TLS. Whenever mNeedBlockDNSOverTlsOrHttps is
 * set, they are claimed and not forwarded to the callback service, for any uid.
 */
private const val DNS_OVER_TLS_PORT = 853
/**
 * Age in milliseconds (16 s) after which onTryConnect discards a cached verdict and starts a new
 * check.
 */
private const val CHECK_TIME_THRESHOLD = 16 * 1000

/**
 * Public resolver addresses. When that blocking is enabled, a connection to one of these on an
 * HTTP or HTTPS port is treated as DNS over HTTPS.
 */
private val PUBLIC_HTTP_DNS = listOf(
    "8.8.8.8" /*google*/, "8.8.4.4", "9.9.9.9", /*quad9*/
    "1.1.1.1" /*cloudflare*/,
    "4.2.2.1" /*level3*/, "4.2.2.2"
)

class ContentShieldService : VpnService() {
    companion object {
        val TAG = "ContentShieldService"
        val ACTION_SERVER = "com.pelsavio.trendvpn.server"

        /**
         * Uids of the configured apps. VpnBuilderHelper.setup appends them on every tunnel build,
         * and only onDestroy clears them. In prepared lockdown mode, needToCheckApp checks only
         * these uids.
         */
        var sAppsUid: ArrayList<Int> = arrayListOf()
        var instance: ContentShieldService? = null

        val MTU = 10_000


        /**
         * Intent extra keys read in onStartCommand. EXTRA_ACTION carries a ServiceAction ordinal.
         */
        val EXTRA_SESSEION_NAME = "extra_session_name"
        val EXTRA_PACKAGENAME = "extra_package_name"
        val EXTRA_ACTIVITY_NAME = "extra_activity_name"
        val EXTRA_ACTION = "extra_action"
        val EXTRA_APPS = "extra_apps"
        val EXTRA_ALLOW_APP = "extra_allow_app"
        val EXTRA_DNS = "extra_dns"
        val EXTRA_PROXY = "extra_proxy"
        val EXTRA_AUTO_SWITCH_MODE = "extra_auto_switch_mode"
        val EXTRA_USE_SYSTEM_API_Q = "extra_use_system_api_q"
        val EXTRA_NEED_HANDLE_TRAFFIC = "extra_need_handle_traffic"
        val EXTRA_NATIVE_LOG_LEVEL = "extra_native_log_level"
        val EXTRA_TUN_IP = "extra_tun_ip"

        val EXTRA_HTTP_PORTS = "extra_http_ports"
        val EXTRA_HTTPS_PORTS = "extra_https_ports"
        val EXTRA_BLOCK_DNS_TLS_HTTPS = "extra_block_dns_tls_https"
        val EXTRA_SUPPORT_IPV6 = "extra_support_ipv6"
    }

    private var mSessionName: String? = null
    private var mPkgName: String? = null
    private var mActivityName: String? = null
    private var mApps: ArrayList<String>? = null
    private var mDns: MutableList<String>? = null
    private var mProxy: String? = null
    private var mAutoSwitchMode = false
    private var mConnection: ServiceConnection? = null
    private var mServiceProxy: IVpnService? = null
    private var mUseSystemApiOnQ = true
    private var mNeedHandleTraffic = false
    // Ports treated as plain HTTP and as HTTPS, with defaults 80 and 443. They are replaced only
    // when the start intent carries the arrays, and are also passed to the native start call.
    private var mHttpPorts: IntArray = intArrayOf(80)
    private var mHttpsPorts: IntArray = intArrayOf(443)
    private var mNeedBlockDNSOverTlsOrHttps = false
    private var mTunIP: String? = null
    // Null until the first start. VpnBuilderHelper changes its global IPv6 flag only when this is
    // non-null.
    private var mSupportIPV6: Boolean? = null
    private val scope = CoroutineScope(SupervisorJob())
    // Lockdown state the current tunnel was built for. When true, the builder skips per-app allow
    // or disallow rules, and needToCheckApp filters by sAppsUid instead.
    private var mPreparedLockdown = false
    private var mAllow = true
    // Handler() binds to the looper of the thread that constructs the service. The mode checker
    // posts its delayed tunnel rebuild here rather than running it on the Timer thread.
    private val mHandler = Handler()
    private var mModeCheckTimer: Timer? = null
    private var mTunFd: ParcelFileDescriptor? = null
    private var mLogLevel = Log.WARN
    // Maps a native socket id to the URL recorded by onHttpRequest. checkHttpBlockPage takes the
    // entry and removes it.
    private val mSocketUrl = SparseArray<String>()
    private var mCache = LruCache<String, BlockInfo>(32)
    // Exactly 16 threads with a SynchronousQueue, so each task is handed straight to a free thread
    // and never queued. It is used only for onTryConnect checks.
    private val mDispatcher =
        ThreadPoolExecutor(16, 16, 60L, TimeUnit.SECONDS, SynchronousQueue(), ThreadPoolExecutor.DiscardOldestPolicy())
            .asCoroutineDispatcher()


    // Native entry points. @Synchronized locks on the service instance, so these calls never run
    // concurrently with each other.
    @Synchronized
    private external fun jni_start(
        tun: Int, loglevel: Int, checkTcpOnly: Boolean, lockdown: Boolean,
        proxyIp: String?, proxyPort: Int, httpPortLength: Int, httpPorts: IntArray,
        httpsPortLength: Int, httpsPorts: IntArray
    )

    @Synchronized
    private external fun jni_stop()

    @Synchronized
    private external fun jni_done()

    @Synchronized
    private external fun jni_updateParam(loglevel: Int, checkTcpOnly: Boolean)

    @Synchronized
    external fun jni_get_uid_by_local_port(localPort: Int): Int


    fun getScope(): CoroutineScope {
        return scope
    }

    // Publishes the instance and initialises VpnManager before the platform onCreate runs.
    override fun onCreate() {
        instance = this
        Log.i(TAG, "onCreate")

        VpnManager.init()
        super.onCreate()
    }

    // Tear-down runs in order. It cancels the mode timer, then cancels the coroutine scope so the
    // packet monitor and pending checks stop. It then unbinds and stops the native engine, clears
    // the app uids, and calls jni_done last.
    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
        super.onDestroy()
        stopModeChecker()
        scope.cancel()
        try {
            stopConnectionAndJni()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        mConnection = null
        sAppsUid.clear()
        jni_done()
    }

    // Runs when the VPN permission is revoked. stopSelf leads to onDestroy, which does the
    // cleanup.
    override fun onRevoke() {
        Log.i(TAG, "onRevoke")
        super.onRevoke()
        try {
            stopSelf()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @Suppress("InlinedApi")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        var action: ServiceAction = ServiceAction.ACTION_STOP
        if (intent != null) {
            Log.i(TAG, "onStartCommand, intent.action: ${intent.action}")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                intent.action == SERVICE_INTERFACE) {
                action = ServiceAction.ACTION_ALWAYS_ON_PREPARE
                val intent = Intent(VpnManager.ACTION_ALWAYS_ON)
                intent.setPackage(packageName)
                sendBroadcast(intent)
            } else {
                val actionIdx = intent.getIntExtra(EXTRA_ACTION, action.ordinal)
                if (actionIdx >= 0 && actionIdx < ServiceAction.values().size) {
                    action = ServiceAction.values()[actionIdx]
                }
            }
        }

        Log.i(TAG, "onStartCommand, $action, ver: 2.0.0.1101(2001101)")
        when (action) {
            ServiceAction.ACTION_STOP -> {
                stopConnectionAndJni()

                stopSelf()
                return START_NOT_STICKY
            }

            ServiceAction.ACTION_ALWAYS_ON_PREPARE -> {
                Log.i(TAG, "onStartCommand, prepare ALWAYS_ON")
                return START_STICKY
            }

            else -> {
                // Cannot fail, because a null intent leaves the action at ACTION_STOP.
                intent!!

                mSessionName = intent.getStringExtra(EXTRA_SESSEION_NAME)
                mPkgName = intent.getStringExtra(EXTRA_PACKAGENAME)
                mActivityName = intent.getStringExtra(EXTRA_ACTIVITY_NAME)
                mApps = intent.getStringArrayListExtra(EXTRA_APPS)
                mAllow = intent.getBooleanExtra(EXTRA_ALLOW_APP, true)
                mAutoSwitchMode = intent.getBooleanExtra(EXTRA_AUTO_SWITCH_MODE, false)

                // An empty list makes VpnBuilderHelper add no per-app rules, so every app is
                // routed into the tunnel.
                if (mApps == null) {
                    mApps = ArrayList()
                }

                // A null list makes the builder fall back to the system's DNS servers.
                mDns = intent.getStringArrayListExtra(EXTRA_DNS)
                mProxy = intent.getStringExtra(EXTRA_PROXY)
                mUseSystemApiOnQ = intent.getBooleanExtra(EXTRA_USE_SYSTEM_API_Q, true)
                mNeedHandleTraffic = intent.getBooleanExtra(EXTRA_NEED_HANDLE_TRAFFIC, false)

                // When their extras are missing, the log level and the port arrays keep the
                // previous start's values, while the boolean settings reset to their defaults.
                mLogLevel = intent.getIntExtra(EXTRA_NATIVE_LOG_LEVEL, mLogLevel)
                mTunIP = intent.getStringExtra(EXTRA_TUN_IP)

                mHttpPorts = intent.getIntArrayExtra(EXTRA_HTTP_PORTS) ?: mHttpPorts
                mHttpsPorts = intent.getIntArrayExtra(EXTRA_HTTPS_PORTS) ?: mHttpsPorts
                mNeedBlockDNSOverTlsOrHttps =
                    intent.getBooleanExtra(EXTRA_BLOCK_DNS_TLS_HTTPS, false)
                mSupportIPV6 = intent.getBooleanExtra(EXTRA_SUPPORT_IPV6, true)

                // On any start failure, everything is torn down and the service stops without a
                // sticky restart.
                try {
                    startConnectionAndJni()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    Log.e(TAG, "Failed to start vpn service")
                    stopConnectionAndJni()

                    stopSelf()
                    return START_NOT_STICKY
                }

                // Any earlier timer is cancelled first, so repeated starts never leave two mode
                // checkers running.
                stopModeChecker()
                if (mAutoSwitchMode) mModeCheckTimer = startModeChecker()

                // isMonitorOn keeps a single monitor loop. The loop clears the flag when
                // mNeedHandleTraffic becomes false, so a later start with that flag false ends the
                // running loop.
                if (mNeedHandleTraffic) {
                    if (!isMonitorOn) {
                        isMonitorOn = true
                        startMonitorPktToWriteTun()
                    }
                }
                return START_STICKY
            }
        }
    }

    private var isMonitorOn = false

    // Binds only when a package name is given and mConnection exists, so startConnectionAndJni
    // must create the connection first. Without a binding, mServiceProxy stays null and the check
    // methods return their defaults.
    private fun bindServer() {
        if (mPkgName.isNullOrEmpty()) return
        val intent = Intent(ACTION_SERVER)
        intent.setPackage(mPkgName)
        if (mConnection != null) {
            bindService(intent, mConnection!!, BIND_AUTO_CREATE)
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun getUid4Q(version: Int, protocol: Int, saddr: String?, sport: Int, daddr: String?, dport: Int): Int {
        //rule out irrelevant protocols for get UID api
        if (protocol != 6 && protocol != 17) return -1
        var uid = -1
        try {
            val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            uid = cm.getConnectionOwnerUid(protocol, InetSocketAddress(saddr, sport), InetSocketAddress(daddr, dport))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        return uid
    }

    // Root (uid 0) and this app's own traffic are never checked. On Q and later, a tunnel prepared
    // in lockdown checks only uids in sAppsUid, so with sAppsUid [10123], uid 10200 returns false.
    // A changed lockdown state while always-on is only logged here; the mode checker rebuilds the
    // tunnel.
    private fun needToCheckApp(uid:Int):Boolean {
        var needToCheckApp = if (uid == 0 || uid == this.applicationInfo.uid) {
            false
        } else {
            true
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && needToCheckApp) {
            if (mPreparedLockdown != isLockdownEnabled() &&
                isAlwaysOn) {
                Log.i(TAG, "onLockdownModeChanged, ${mPreparedLockdown} --> " +
                        "${isLockdownEnabled()}" +
                        if (mPreparedLockdown) ", run in compatible mode" else "")
            }
            if (mPreparedLockdown) {
                //prepared in lockdown mode: only the uids in sAppsUid are checked
                needToCheckApp = sAppsUid.contains(uid)
            }
        }

        return needToCheckApp
    }

    // Names without a dot, such as single-label hosts, return false at once. A missing proxy or a
    // failing remote call also gives false.
    private fun checkDNSQuery(name: String): Boolean {
        var result = false
        Log.i(TAG, "checkDNSQuery: $name")
        if (!name.contains(".")) return false
        try {
            if (mServiceProxy != null) {
                result = mServiceProxy!!.checkDNSQuery(name)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return result
    }

    private fun checkNeedHandleIp(uid:Int, ip:String, port:Int): Boolean {
        Log.v(TAG, "checkNeedHandleIp: $ip:$port")
        if (mNeedBlockDNSOverTlsOrHttps) {
            if (port == DNS_OVER_TLS_PORT) return true
            if (needToCheckApp(uid) &&
                (mHttpsPorts.contains(port) || mHttpPorts.contains(port)) &&
                PUBLIC_HTTP_DNS.contains(ip)) {
                return true
            }
        }

        if (!mNeedHandleTraffic) return false
        var check = false
        try {
            if (mServiceProxy != null) {
                check = mServiceProxy!!.checkNeedHandleIp(uid, ip)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        return check
    }

    // Before anything else, this blocks DNS over HTTPS or TLS to a public resolver from checked
    // apps. After that, it returns false in proxy mode, for non-TCP traffic under CHECK_TCP_ONLY,
    // on port 53, and for an empty ip.
    private fun checkConnection(uid:Int, ip: String, port: Int, domain: String, protocol: Int): Boolean {
        Log.v(TAG, "checkConnection: $ip --> $domain --> $port")
        if (needToCheckApp(uid) && mNeedBlockDNSOverTlsOrHttps &&
            (mHttpsPorts.contains(port) || mHttpPorts.contains(port) || port == DNS_OVER_TLS_PORT) &&
            PUBLIC_HTTP_DNS.contains(ip)) {
            return true
        }

        if (mProxy != null) return false

        if (VpnManager.CHECK_TCP_ONLY) {
            if (protocol != VpnManager.PROTOCOL_TCP) return false
        }

        // ignore dns
        if (port == 53) {
            return false
        }

        if (ip.isNullOrEmpty()) return false

        var result = false
        // This key must match the one written by onTryConnect, for example "example.com:443". The
        // verdict is only read from the cache here, never computed.
        val key = "$domain:$port"

        //wait until the pending check started by onTryConnect is done
        while (mCache.get(key)?.isBlock == 0) {
            while (mCache.get(key).job != null) {
                scope.launch {
                    mCache.get(key)?.job?.join()
                    mCache.get(key)?.job = null
                }
            }
        }
        // Only 1 blocks; 2 (allowed) or a missing entry returns false.
        if (mCache.get(key)?.isBlock == 1) {
            result = true
        }

        return result
    }

    // Returns block page bytes only for plain HTTP outside proxy mode, so HTTPS ports return null.
    private fun checkHttpBlockPage(uid:Int, socket: Int, ip:String, port: Int): ByteArray? {
        //ignore the pages under proxy mode
        if (mProxy != null) return null

        if (mHttpsPorts.contains(port)) return null

        try {
            if (!needToCheckApp(uid)) return null

            var url: String? = null
            try {
                // The recorded URL is removed on first read, so each socket's request is looked up
                // once.
                url = mSocketUrl[socket]
                mSocketUrl.remove(socket)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            if (mServiceProxy != null && url != null) {
                var rsp: IBlockRecord? = null
                try {
                    //wait until the pending check started by onHttpRequest is done
                    while (mCache.get(url)?.isBlock == 0) {
                        while (mCache.get(url).job != null) {
                            scope.launch {
                                mCache.get(url)?.job?.join()
                                mCache.get(url)?.job = null
                            }
                        }
                    }
                    rsp = mCache.get(url).blockRecord
                } catch (e: java.lang.Exception) {
                    Log.w(TAG, "checkHttpResponse: ", e)
                }
                if (rsp != null) {
                    // A non-null record from the callback service means blocked. Http.getBlockPage
                    // builds the response bytes from that record.
                    return Http.getBlockPage(this, rsp)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    // Exceptions, including the one thrown when no proxy is bound, are logged and the packet is
    // not forwarded.
    private fun handleDnsRequestPkt(pkt: ByteArray, len: Int) {
        try {
            mServiceProxy!!.handleDnsRequestPkt(pkt, len)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    // DNS over TLS, and DNS over HTTPS from checked apps, are kept out of forwarding. These match
    // the cases checkNeedHandleIp claims.
    private fun handleIpPkt(uid:Int, pkt: ByteArray, len: Int, ip: String, port: Int) {
        try {
            Log.v(TAG, "handleIpPkt: $ip:$port")

            if (mNeedBlockDNSOverTlsOrHttps) {
                if (port == DNS_OVER_TLS_PORT) return
                if (needToCheckApp(uid) &&
                    (mHttpsPorts.contains(port) || mHttpPorts.contains(port)) &&
                    PUBLIC_HTTP_DNS.contains(ip)) {
                    return
                }
            }
            mServiceProxy!!.handleIpPkt(uid, pkt, len)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    // Builds from the current fields, so mPreparedLockdown must be updated before this call for a
    // rebuilt tunnel to match.
    private fun createBuilder(): Builder {
        return VpnBuilderHelper.setup(
            Builder(),
            this,
            mSessionName,
            mActivityName,
            mDns,
            MTU,
            mApps,
            mAllow,
            mPreparedLockdown,
            mProxy,
            mUseSystemApiOnQ,
            mTunIP,
            mSupportIPV6)
    }

    // Ordinals are the values sent in EXTRA_ACTION (0 stop, 1 start, 2 prepare), so reordering
    // changes what callers request.
    enum class ServiceAction {
        ACTION_STOP,
        ACTION_START,
        ACTION_ALWAYS_ON_PREPARE
    }

    // Steps run in a fixed order. It tears down, creates the connection object, binds, and
    // establishes the tunnel. It then rebuilds the tunnel if the lockdown state changed, and
    // finally starts the native engine with the final descriptor.
    private fun startConnectionAndJni() {
        stopConnectionAndJni()

        mConnection = object : ServiceConnection {
            override fun onServiceConnected(cn: ComponentName, binder: IBinder) {

                mServiceProxy = IVpnService.Stub.asInterface(binder)
                Log.i(
                    TAG,
                    "Connected to callback service, logLv: $mLogLevel" +
                            ", checkTcpOnly: ${VpnManager.CHECK_TCP_ONLY} "
                )

                // The log level and TCP-only flag are pushed to the native side again once the
                // callback service connects.
                jni_updateParam(mLogLevel, VpnManager.CHECK_TCP_ONLY)
            }

            override fun onServiceDisconnected(cn: ComponentName) {
                Log.i(TAG, "Disconnected from callback service")
                // Losing the callback service ends the whole process.
                exitProcess(0)
            }
        }

        bindServer()
        // A null descriptor becomes an exception, which onStartCommand catches to stop the
        // service.
        mTunFd = startVPN(
            createBuilder()
        )
            ?: throw Exception("Failed to create VPN tunnel")


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.w(TAG, "startConnectionAndJni, alwaysOn: $isAlwaysOn， isLockDown: ${isLockdownEnabled()}")
            // Example: the tunnel was prepared with lockdown false while the system reports true.
            // The flag flips to true, the descriptor is closed, and the tunnel is rebuilt without
            // per-app rules.
            if (mPreparedLockdown != isLockdownEnabled()) {
                Log.e(TAG, "startConnectionAndJni, lockdown mode unmatched" +
                        ", prepared: $mPreparedLockdown, running: ${isLockdownEnabled()}" +
                        ", reestablish vpn ...")

                mPreparedLockdown = isLockdownEnabled()
                //close the tunnel and establish it again for the running lockdown mode
                mTunFd!!.close()
                mTunFd = null
                mTunFd = startVPN(
                    createBuilder()
                )
                    ?: throw Exception("Failed to create VPN tunnel")
            }
        }

        startJni()
    }

    private fun startJni() {
        jni_start(mTunFd!!.fd, mLogLevel, VpnManager.CHECK_TCP_ONLY, mPreparedLockdown,
            mProxy?.split(":")?.get(0) ?: "", mProxy?.split(":")?.get(1)?.toInt() ?: 0,
            mHttpPorts.size, mHttpPorts, mHttpsPorts.size, mHttpsPorts)
    }

    // Clears mServiceProxy before unbinding so callbacks stop using it. Exceptions such as an
    // unbind error are logged.
    private fun stopConnectionAndJni() {
        try {
            if (mConnection != null) {
                mServiceProxy = null
                unbindService(mConnection!!)
            }
            mConnection = null

            stopJni()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    // Runs only while a descriptor is held, and stops the native engine before closing the
    // descriptor passed to it.
    private fun stopJni() {
        try {
            if (mTunFd != null) {
                jni_stop()
                mTunFd!!.close()
                mTunFd = null
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    // On Q and later, this checks every 5 s after a 1 s delay. If always-on is set and the
    // lockdown state differs from the prepared one, it records the new state and stops native work
    // on the timer thread. It then rebuilds the tunnel 500 ms later on mHandler. Below Q it
    // returns null, so no timer runs.
    private fun startModeChecker(): Timer? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                private fun restartVpnTunnel(vpn: ContentShieldService) {
                    Log.w(TAG, "ModeChecker onLockdownModeChanged, recreate vpn tunnel ...")
                    vpn.mTunFd = vpn.startVPN(
                        vpn.createBuilder()
                    )
                        ?: throw Exception("Failed to create VPN tunnel")
                    Log.w(TAG, "ModeChecker onLockdownModeChanged, restart vpn tunnel ...")
                    vpn.startJni()
                    Log.w(TAG, "ModeChecker onLockdownModeChanged, vpn restarted.")
                }

                override fun run() {
                    if (isAlwaysOn && mPreparedLockdown != isLockdownEnabled()) {
                        Log.w(
                            TAG, "ModeChecker onLockdownModeChanged, ${mPreparedLockdown} -->" +
                                    " ${isLockdownEnabled()}, restart vpn ..."
                        )
                        mPreparedLockdown = isLockdownEnabled()
                        stopJni()
                        mHandler.postDelayed({ ->
                            restartVpnTunnel(this@ContentShieldService)
                        }, 500L)
                    }

                }
            }, 1000, 5000)
            return timer
        }

        return null
    }

    private fun stopModeChecker() {
        try {
            mModeCheckTimer?.cancel()
            mModeCheckTimer = null
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    // Stops the native engine and calls jni_done before establishing, so callers must call
    // startJni afterwards. A SecurityException propagates. Any other failure, or establish
    // returning null, yields null.
    private fun startVPN(builder: Builder): ParcelFileDescriptor? {
        return try {
            stopJni()
            jni_done()
            val fd = builder.establish()
            Log.i(TAG, "startVPN: $fd")
            fd
        } catch (e: SecurityException) {
            Log.i(TAG, "startVPN: null")
            throw e
        } catch (e: Throwable) {
            Log.e(TAG, "$e\n${Log.getStackTraceString(e)}")
            Log.i(TAG, "startVPN: null")
            null
        }
    }

    // Polls the callback service for packets to inject and writes each one to the tunnel with a
    // single write call. With no proxy, no packet or a failure, it sleeps 10 ms. The loop runs
    // while mNeedHandleTraffic stays true and then clears isMonitorOn.
    private fun startMonitorPktToWriteTun() {
        scope.launch {
            while (mNeedHandleTraffic) {
                try {
                    if (mServiceProxy == null) {
                        delay(10)
                        continue
                    }
                    val data: ByteArray? = mServiceProxy?.pktToWriteTun
                    if (data == null) {
                        delay(10)
                        continue
                    }

                    if (mTunFd != null) {
                        val fos = FileOutputStream(mTunFd!!.fileDescriptor)
                        val channel = fos.channel
                        channel.write(ByteBuffer.wrap(data), 0)
                    }
                } catch (e: Exception) {
                    delay(10)
                }
            }
            isMonitorOn = false
        }
    }

    // Starts the verdict that checkConnection later reads. A cached entry younger than
    // CHECK_TIME_THRESHOLD is reused: for an entry created at 0 ms, a connect at 10 000 ms reuses
    // it, and one at 20 000 ms starts a new check. Without a bound proxy nothing is cached, so
    // checkConnection allows the connection.
    private fun onTryConnect(uid:Int, domain: String, port: Int, ip:String, protocol: Int) {
        if (mProxy != null) return

        // ignore dns.google
        if (domain == "dns.google") return
        // ignore dns
        if (port == 53) return

        if (!needToCheckApp(uid)) return

        val key = "$domain:$port"

        //call checkConnection if cache missed or expired
        var blockInfo: BlockInfo? = null
        if (mServiceProxy != null) {
            blockInfo = mCache.get(key)
            if (blockInfo != null) {
                if (System.currentTimeMillis() - blockInfo.time > CHECK_TIME_THRESHOLD) {
                    blockInfo = null
                }
            }
            if (blockInfo == null) {
                // The pending entry (0) is stored before the check launches, so a concurrent
                // checkConnection waits instead of seeing a miss.
                mCache.put(key, BlockInfo(0, System.currentTimeMillis()))
                Log.e(TAG, "onTryConnect: ${Thread.currentThread()}")
                mCache[key].job = scope.launch(mDispatcher) {
                    Log.w(TAG, "onTryConnect: ${Thread.currentThread()}")
                    var ret = false
                    try {
                        ret = mServiceProxy!!.checkConnection(uid, ip, port, domain, protocol)
                    } catch (e: java.lang.Exception) {
                        Log.e(TAG, "checkConnection: ", e)
                    }

                    // 1 means blocked and 2 means allowed; a failed remote call counts as allowed.
                    mCache.get(key)?.isBlock = if (ret) 1 else 2
                    mCache.get(key)?.job = null
                }
            }
        }
    }

    private fun onHttpRequest(uid:Int, socket: Int, method: String?, host: String?, path: String?, ip: String, port: Int) {
        Log.e(TAG, "onHttpRequest: $host-->$path")

        if (mProxy != null) return
        try {
            if (!needToCheckApp(uid)) return

            var url: String = host!!.trim()
            if (url.isEmpty()) {
                url = if (ip.contains(":")) "[$ip]" else ip
                if (!mHttpPorts.contains(port)) url += ":$port"
            }
            val path = path!!.trim()
            if (path.isNotEmpty()) {
                if (path != "/") {
                    url += path
                }
            }
            url = "http://$url"
            try {
                mSocketUrl.put(socket, url)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            if (mServiceProxy != null) {
                // Unlike onTryConnect, every request starts a fresh check, run on the scope's
                // default dispatcher. The returned record is kept so the block page can be built
                // from it.
                mCache.put(url, BlockInfo(0, System.currentTimeMillis()))
                mCache.get(url).job = scope.launch {
                    var rsp: IBlockRecord? = null
                    try {
                        rsp = mServiceProxy!!.checkHttpBlockPage(uid, socket, url, ip, port)
                    } catch (e: java.lang.Exception) {
                        Log.w(TAG, "checkHttpRequest: ", e)
                    }

                    mCache[url]?.apply {
                        isBlock = if (rsp != null) 1 else 2
                        job = null
                        blockRecord = rsp
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
