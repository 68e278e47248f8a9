/*
 * Configures a local VPN service and asks it to start or stop for a chosen set of apps. The with*
 * setters store options in this singleton's fields and return the same object so that calls can be
 * chained. Each start path reads those fields at call time and hands them to a private worker,
 * which packs them into an Intent for ContentShieldService and calls startService. Status lives in
 * VpnUrlChecker's LiveData; the workers set it to pre-start on the main thread, so options must be
 * set before any start call.
 */
package com.pelsavio.trendvpn.core

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.util.Log
import androidx.lifecycle.LiveData
import com.pelsavio.trendvpn.inter.ITrendVpnConnectionChecker
import com.pelsavio.trendvpn.inter.ITrendVpnTrafficHandler
import com.pelsavio.trendvpn.util.Util
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object VpnManager {
    private const val TAG = "VpnManager"
    var CHECK_TCP_ONLY = true
    /**
     * Status codes kept in VpnUrlChecker's status LiveData; getStatus falls back to STATUS_STOP
     * when it holds no value.
     */
    const val STATUS_STOP = 0
    const val STATUS_STOP_EXIT = -1
    const val STATUS_PRE_START = 1
    const val STATUS_RUNNING = 2
    const val STATUS_START_FAIL = 3
    /**
     * IP protocol number for TCP.
     */
    val PROTOCOL_TCP = 6

    /**
     * Broadcast action that registerAlwaysOnReceiver filters on.
     */
    const val ACTION_ALWAYS_ON = "com.pelsavio.trendvpn.ACTION_START_BY_ALWAYS_ON"
    /**
     * Stays null until withTunIP is called, and is still sent as a null extra in that case.
     */
    private var mTunIP: String? = null
    private var mNeedBlockDnsOverTLSOrHttps: Boolean = false

    private var mSessionName: String = "trend.vpn"
    /**
     * The start workers edit this same list object in place, so a list passed to withAppList has
     * this app's package removed (allow mode) or appended (disallow mode).
     */
    private var mApps: ArrayList<String> = arrayListOf()
    /**
     * When null, no EXTRA_DNS extra is added to the service Intent.
     */
    private var mDns: ArrayList<String>? = null
    private var mAllow: Boolean = true
    private var mAutoSwitchMode = false
    private var mProxy: String? = null
    private var mUseSystemApiOnQ = true
    /**
     * Forwarded unchanged as EXTRA_NATIVE_LOG_LEVEL.
     */
    private var mLogLevel = 5
    /**
     * Port lists are turned into IntArray extras at start; listOf(80, 8080) becomes intArrayOf(80,
     * 8080).
     */
    private var mHttpPorts = listOf(80)
    private var mHttpsPorts = listOf(443)
    private var mSupportIPV6 = true
    internal var mVpnConnectionChecker: ITrendVpnConnectionChecker? = null
    /**
     * Only whether this is non-null reaches the service, as EXTRA_NEED_HANDLE_TRAFFIC.
     */
    internal var mVpnTrafficHandler: ITrendVpnTrafficHandler? = null
    /**
     * Snapshot of the default DNS servers, taken just before each startService call; null until
     * the first start.
     */
    var mVpnUsedDnsList: List<String>? = null

    init {
        Log.e(TAG, "System.loadLibrary tmvpn ...")
        // Runs once, on first access to the object; if the library cannot be loaded, that first
        // access fails.
        System.loadLibrary("tmvpn")
    }

    /**
     * Returns true only when VPN permission was already granted and the service was asked to
     * start. Returns false when the consent dialog is shown, and also when showing it threw, in
     * which case status becomes STATUS_START_FAIL.
     */
    private fun start(activity: Activity, requestCode: Int, sessionName: String, apps: ArrayList<String>, dns: ArrayList<String>? = null, allow: Boolean = true, autoSwitchMode: Boolean = false, proxy: String? = null, useSystemApiOnQ: Boolean = true, httpPorts: List<Int>, httpsPorts: List<Int>, needBlockDnsOverTLSOrHttps: Boolean, supportIPV6: Boolean): Boolean {
        if (allow) {
            // Allow mode takes this app out of the list and disallow mode adds it once. The stored
            // list is changed in place.
            apps.remove(activity.packageName)
        } else if (!apps.contains(activity.packageName)) {
            apps.add(activity.packageName)
        }

        // prepare returns null when this app already holds VPN permission, otherwise an Intent for
        // the system consent dialog.
        val intent = VpnService.prepare(activity.applicationContext)
        if (intent != null) {
            // Start confirmation dialog.
            try {
                // The user's answer comes back to the activity's onActivityResult with this
                // requestCode.
                activity.startActivityForResult(intent, requestCode)
            } catch (t: Throwable) {
                // LiveData.value may only be set on the main thread, so the update is posted as a
                // coroutine and may not have run yet when start returns.
                GlobalScope.launch (Dispatchers.Main) {
                    VpnUrlChecker._status.value = STATUS_START_FAIL
                }
                Log.e(TAG, t.toString() + "\n" + Log.getStackTraceString(t))
            }
            return false
        } else {
            // Already prepared.
            Log.i(TAG, "Prepare done")
            // The worker repeats the allow/disallow list edit; this is harmless because a second
            // remove is a no-op and add is guarded by contains.
            onVpnDataCallback(activity, sessionName, apps, dns, allow, autoSwitchMode, proxy, useSystemApiOnQ, httpPorts, httpsPorts, needBlockDnsOverTLSOrHttps, supportIPV6)
            return true
        }
    }

    /**
     * Starts the service without calling VpnService.prepare, using the caller-supplied activity
     * name rather than one taken from the context.
     */
    private fun startAlwaysOn(context: Context, activityName: String, sessionName: String, apps: ArrayList<String>, dns: ArrayList<String>? = null, allow: Boolean = true, autoSwitchMode: Boolean = false, proxy: String? = null, useSystemApiOnQ: Boolean = true, httpPorts: List<Int>, httpsPorts: List<Int>, needBlockDnsOverTLSOrHttps: Boolean, supportIPV6: Boolean) {
        if (allow) {
            apps.remove(context.packageName)
        } else if (!apps.contains(context.packageName)) {
            apps.add(context.packageName)
        }

        val intent = Intent(context, ContentShieldService::class.java)
        intent.putExtra(ContentShieldService.EXTRA_SESSEION_NAME, sessionName)
        intent.putExtra(ContentShieldService.EXTRA_PACKAGENAME, context.packageName)
        intent.putExtra(ContentShieldService.EXTRA_APPS, apps)
        intent.putExtra(ContentShieldService.EXTRA_ACTIVITY_NAME, activityName)
        // The action is sent as the enum ordinal, so reordering ServiceAction would change what
        // the service receives.
        intent.putExtra(ContentShieldService.EXTRA_ACTION, ContentShieldService.ServiceAction.ACTION_START.ordinal)
        intent.putExtra(ContentShieldService.EXTRA_ALLOW_APP, allow)
        intent.putExtra(ContentShieldService.EXTRA_AUTO_SWITCH_MODE, autoSwitchMode)
        if (proxy != null) {
            intent.putExtra(ContentShieldService.EXTRA_PROXY, proxy)
        }
        intent.putExtra(ContentShieldService.EXTRA_USE_SYSTEM_API_Q, useSystemApiOnQ)
        intent.putExtra(ContentShieldService.EXTRA_NATIVE_LOG_LEVEL, mLogLevel)
        intent.putExtra(ContentShieldService.EXTRA_TUN_IP, mTunIP)
        intent.putExtra(ContentShieldService.EXTRA_BLOCK_DNS_TLS_HTTPS, needBlockDnsOverTLSOrHttps)
        intent.putExtra(ContentShieldService.EXTRA_SUPPORT_IPV6, supportIPV6)
        if (dns != null) {
            intent.putExtra(ContentShieldService.EXTRA_DNS, dns)
        }
        intent.putExtra(ContentShieldService.EXTRA_NEED_HANDLE_TRAFFIC, mVpnTrafficHandler != null)
        intent.putExtra(ContentShieldService.EXTRA_HTTP_PORTS, httpPorts.toIntArray())
        intent.putExtra(ContentShieldService.EXTRA_HTTPS_PORTS, httpsPorts.toIntArray())

        GlobalScope.launch (Dispatchers.Main) {
            VpnUrlChecker._status.value = STATUS_PRE_START
        }
        // Read before startService is called, so the snapshot does not depend on anything the
        // service does later.
        mVpnUsedDnsList = Util.getOriginDefaultDNS(context)
        context.startService(intent)
    }

    /**
     * Uses whatever the with* setters last stored, or the defaults above.
     */
    fun start(activity: Activity, requestCode: Int): Boolean {
        return start(activity, requestCode, mSessionName, mApps, mDns, mAllow, mAutoSwitchMode, mProxy, mUseSystemApiOnQ, mHttpPorts, mHttpsPorts, mNeedBlockDnsOverTLSOrHttps, mSupportIPV6)
    }

    fun startAlwaysOn(context: Context, activityName: String) {
        startAlwaysOn(context, activityName, mSessionName, mApps, mDns, mAllow, mAutoSwitchMode, mProxy, mUseSystemApiOnQ, mHttpPorts, mHttpsPorts, mNeedBlockDnsOverTLSOrHttps, mSupportIPV6)
    }

    @JvmStatic
    fun getStatus(): Int {
        // A LiveData that has never been set returns null, which is reported here as STATUS_STOP.
        return VpnUrlChecker.status.value ?: STATUS_STOP
    }

    @JvmStatic
    fun getStatusLiveData(): LiveData<Int> {
        return VpnUrlChecker.status
    }

    /**
     * Builds the same start Intent as startAlwaysOn, except that the activity name is the class
     * name of the given context. When restartVPNUnSafe passes a non-Activity context, that class
     * name is what gets sent.
     */
    @JvmStatic
    private fun onVpnDataCallback(context: Context, sessionName: String, apps: ArrayList<String>, dns: ArrayList<String>? = null, allow: Boolean = true, autoSwitchMode: Boolean = false, proxy: String? = null, useSystemApiOnQ: Boolean = true, httpPorts: List<Int>, httpsPorts: List<Int>, needBlockDnsOverTLSOrHttps: Boolean, supportIPV6: Boolean) {
        if (allow) {
            apps.remove(context.packageName)
        } else if (!apps.contains(context.packageName)) {
            apps.add(context.packageName)
        }

        val intent = Intent(context, ContentShieldService::class.java)
        intent.putExtra(ContentShieldService.EXTRA_SESSEION_NAME, sessionName)
        intent.putExtra(ContentShieldService.EXTRA_PACKAGENAME, context.packageName)
        intent.putExtra(ContentShieldService.EXTRA_APPS, apps)
        intent.putExtra(ContentShieldService.EXTRA_ACTIVITY_NAME, context.javaClass.name)
        intent.putExtra(ContentShieldService.EXTRA_ACTION, ContentShieldService.ServiceAction.ACTION_START.ordinal)
        intent.putExtra(ContentShieldService.EXTRA_ALLOW_APP, allow)
        intent.putExtra(ContentShieldService.EXTRA_AUTO_SWITCH_MODE, autoSwitchMode)
        intent.putExtra(ContentShieldService.EXTRA_NATIVE_LOG_LEVEL, mLogLevel)
        intent.putExtra(ContentShieldService.EXTRA_TUN_IP, mTunIP)
        intent.putExtra(ContentShieldService.EXTRA_BLOCK_DNS_TLS_HTTPS, needBlockDnsOverTLSOrHttps)
        intent.putExtra(ContentShieldService.EXTRA_SUPPORT_IPV6, supportIPV6)
        if (dns != null) {
            intent.putExtra(ContentShieldService.EXTRA_DNS, dns)
        }
        intent.putExtra(ContentShieldService.EXTRA_NEED_HANDLE_TRAFFIC, mVpnTrafficHandler != null)
        if (proxy != null) {
            intent.putExtra(ContentShieldService.EXTRA_PROXY, proxy)
        }
        intent.putExtra(ContentShieldService.EXTRA_USE_SYSTEM_API_Q, useSystemApiOnQ)
        // The status update is posted asynchronously, so its position among the putExtra calls has
        // no effect on the Intent.
        GlobalScope.launch (Dispatchers.Main) {
            VpnUrlChecker._status.value = STATUS_PRE_START
        }
        intent.putExtra(ContentShieldService.EXTRA_HTTP_PORTS, httpPorts.toIntArray())
        intent.putExtra(ContentShieldService.EXTRA_HTTPS_PORTS, httpsPorts.toIntArray())
        mVpnUsedDnsList = Util.getOriginDefaultDNS(context)
        context.startService(intent)
    }

    /**
     * Registered without extra flags; the caller owns the receiver and must unregister it with the
     * same context.
     */
    @JvmStatic
    fun registerAlwaysOnReceiver(context: Context, receiver: BroadcastReceiver) {
        val filter = IntentFilter()
        filter.addAction(ACTION_ALWAYS_ON)
        context.registerReceiver(receiver, filter)
    }

    /**
     * Sends only the stop action; status is not changed here.
     */
    @JvmStatic
    fun stop(context: Context) {
        val intent = Intent(context, ContentShieldService::class.java)
        intent.putExtra(ContentShieldService.EXTRA_ACTION, ContentShieldService.ServiceAction.ACTION_STOP.ordinal)
        context.startService(intent)
    }

    fun getCurrentDefaultDnsList(context: Context): List<String> {
        return Util.getOriginDefaultDNS(context)
    }

    internal fun init() {
    }

    /**
     * Throws unless status is STATUS_RUNNING, then restarts through startAlwaysOn with an empty
     * activity name and no permission check.
     */
    @Throws(Exception::class)
    fun restartVPN(context: Context) {
        if (getStatus() != STATUS_RUNNING) {
            throw Exception("VPN is not running")
        }
        startAlwaysOn(context, "", mSessionName, mApps, mDns, mAllow, mAutoSwitchMode, mProxy, mUseSystemApiOnQ, mHttpPorts, mHttpsPorts, mNeedBlockDnsOverTLSOrHttps, mSupportIPV6)
    }
    /**
     * Skips the running-status check and starts the service only if VPN permission is already
     * granted. Otherwise it returns false without showing any dialog.
     */
    fun restartVPNUnSafe(context: Context): Boolean {
        val intent = VpnService.prepare(context.applicationContext)
        if (intent == null) {
            // Already prepared.
            Log.i(TAG, "Prepare done")
            onVpnDataCallback(context, mSessionName, mApps, mDns, mAllow, mAutoSwitchMode, mProxy, mUseSystemApiOnQ, mHttpPorts, mHttpsPorts, mNeedBlockDnsOverTLSOrHttps, mSupportIPV6)
            return true
        }
        return false
    }

    /**
     * Null until some start path has run.
     */
    fun getVpnUsedDefaultDnsList(): List<String>? {
        return mVpnUsedDnsList
    }

    /**
     * true removes this app's own package from the app list at start; false adds it.
     */
    fun withAllowMode(allow: Boolean): VpnManager {
        mAllow = allow
        return this
    }

    /**
     * Keeps the caller's list object rather than a copy, so later edits on either side are shared.
     */
    fun withAppList(apps: ArrayList<String>): VpnManager {
        mApps = apps
        return this
    }

    fun withAutoSwitchMode(autoSwitchMode: Boolean): VpnManager {
        mAutoSwitchMode = autoSwitchMode
        return this
    }

    fun withBlockEncryptedDns(needBlock: Boolean): VpnManager {
        mNeedBlockDnsOverTLSOrHttps = needBlock
        return this
    }

    /**
     * Stored by reference, like the app list.
     */
    fun withDnsList(dnsList: ArrayList<String>): VpnManager {
        mDns = dnsList
        return this
    }

    fun withHttpPorts(httpPorts: List<Int>): VpnManager {
        mHttpPorts = httpPorts
        return this
    }

    fun withHttpsPorts(httpsPorts: List<Int>): VpnManager {
        mHttpsPorts = httpsPorts
        return this
    }

    fun withNativeLogLevel(logLevel: Int): VpnManager {
        mLogLevel = logLevel
        return this
    }

    /**
     * Has no way to reset the proxy to null once it is set.
     */
    fun withProxy(proxy: String): VpnManager {
        mProxy = proxy
        return this
    }

    fun withSessionName(sessionName: String): VpnManager {
        mSessionName = sessionName
        return this
    }

    fun withSupportIPV6(supportIPV6: Boolean): VpnManager {
        mSupportIPV6 = supportIPV6
        return this
    }

    fun withTunIP(tunIP: String): VpnManager {
        mTunIP = tunIP
        return this
    }

    fun withUseSystemProxyApiOnQMode(useSystemApiOnQ: Boolean): VpnManager {
        mUseSystemApiOnQ = useSystemApiOnQ
        return this
    }

    /**
     * Passing null clears a checker set earlier.
     */
    fun withVpnConnectionChecker(checker: ITrendVpnConnectionChecker?): VpnManager {
        mVpnConnectionChecker = checker
        return this
    }

    /**
     * Passing null makes later starts send EXTRA_NEED_HANDLE_TRAFFIC as false.
     */
    fun withVpnTrafficHandler(handler: ITrendVpnTrafficHandler?): VpnManager {
        mVpnTrafficHandler = handler
        return this
    }
}
