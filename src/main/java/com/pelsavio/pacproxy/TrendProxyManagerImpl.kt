/*
 * Keeps one process-wide handle to a proxy service reached over binder IPC, and turns start and
 * stop requests into remote calls whose outcome is published as LiveData. The with* setters only
 * fill fields, which start() reads when it builds the bind Intent and the PacParser, so they must
 * be called before start(). start() binds, then blocks while polling until onServiceConnected
 * stores the binder, and only then asks the remote side to run the proxy. Binding, unbinding and
 * enabling are skipped outside the main process, and status changes are always posted to the main
 * thread.
 */
package com.pelsavio.pacproxy

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.pelsavio.pacproxy.exception.ProxyStartException
import com.pelsavio.pacproxy.inter.ITrendConnectionChecker
import com.pelsavio.pacproxy.inter.ITrendParseUidHandler
import com.pelsavio.pacproxy.inter.ITrendProxyChainHandler
import com.pelsavio.pacproxy.pacparse.PacParser
import com.pelsavio.pacproxy.services.TrendProxyService
import com.pelsavio.pacproxy.utils.ProcessUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object TrendProxyManagerImpl : TrendProxyManager(), ServiceConnection {
    var mProxyChainHandler: ITrendProxyChainHandler? = null
    var mParseUidHandler: ITrendParseUidHandler? = null
    var mConnectionChecker: ITrendConnectionChecker? = null

    var mPacFileLocation: String = ""
    var mLogLevel: Int = 5

    var proxyReady: IProxyReady? = null
    var mPacParser: PacParser? = null

    /**
     * Written by onServiceConnected on the main thread and polled by start() on a worker thread,
     * so the volatile read lets the wait loop see the new binder.
     */
    @Volatile
    private var mProxyControl: IProxyManager? = null
    /**
     * Only assigned inside coroutines on Dispatchers.Main, so setting value from the main thread
     * is valid.
     */
    private val _status = MutableLiveData<ProxyStatus>(ProxyStatus.OFF)

    var proxyStats: LiveData<ProxyStatus> = _status
    private var mContext: Context? = null
    var mIpv6Prior = true
    /**
     * Runs the blocking start on the IO dispatcher and reports either the remote port or the
     * exception, such as a ProxyStartException from a timed-out bind or a refused start, with a
     * null port.
     */
    override fun start(context: Application, _proxyReady: IProxyReady) {
        proxyReady = _proxyReady
        GlobalScope.launch(Dispatchers.IO) {
            try {
                start(context)
                mProxyControl?.let { control ->
                    _proxyReady.onProxyReady(control.getPort(), null)
                }
            } catch (e: Exception) {
                _proxyReady.onProxyReady(null, e)
            }
        }
    }

    override fun onServiceConnected(cn: ComponentName, binder: IBinder) {
        // mContext is set by start() before bindService, so it is non-null by the time this
        // callback arrives.
        if (!ProcessUtils.isMainProcess(mContext!!)) return// Only create ipc in main process
        mProxyControl = IProxyManager.Stub.asInterface(binder)
    }

    override fun onServiceDisconnected(cn: ComponentName) {
        if (!ProcessUtils.isMainProcess(mContext!!)) return// Only create ipc in main process
        mProxyControl = null
    }

    override fun recycle(context: Context) {
        if (!ProcessUtils.isMainProcess(context)) return// Only create ipc in main process
        context.unbindService(this)
        // unbindService brings no onServiceDisconnected, so the dead binder is dropped here.
        mProxyControl = null
    }

    /**
     * Before start() there is no context, so only the path is stored and start() builds the parser
     * later. An empty path keeps any earlier parser.
     */
    override fun refreshPacFile(pacFile: String) {
        mPacFileLocation = pacFile
        mContext?.let { context ->
            if (pacFile.isNotEmpty())
                mPacParser = PacParser(context, mPacFileLocation)
        }
    }

    fun getParseUidHandler(): ITrendParseUidHandler? {
        return mParseUidHandler
    }

    override fun setParseUidHandler(parseUidHandler: ITrendParseUidHandler) {
        mParseUidHandler = parseUidHandler
    }

    /**
     * Has an effect only when the binder exists and the remote side reports the proxy as running.
     */
    override fun stop(context: Application) {
        enableProxy(false)
    }

    override fun withConnectionChecker(checker: ITrendConnectionChecker): TrendProxyManager {
        mConnectionChecker = checker
        return this
    }

    override fun withIpv6Prior(ipv6Prior: Boolean): TrendProxyManager {
        mIpv6Prior = ipv6Prior
        return this
    }

    override fun withLogLevel(logLevel: Int): TrendProxyManager {
        mLogLevel = logLevel
        return this
    }

    override fun withPacFileLocation(pacFile: String): TrendProxyManager {
        mPacFileLocation = pacFile
        return this
    }

    override fun withParseUidHandler(parseUidHandler: ITrendParseUidHandler): TrendProxyManager {
        mParseUidHandler = parseUidHandler
        return this
    }

    override fun withProxyChainHandler(handler: ITrendProxyChainHandler): TrendProxyManager {
        mProxyChainHandler = handler
        return this
    }

    @get:Throws(RemoteException::class)
    override val proxyPort: Int get() {
        val control = mProxyControl
        // Returns -1 when there is no binder or the proxy is stopped. A RemoteException from the
        // binder calls propagates to the caller.
        if (control == null || !control.isRunning) return -1
        return control.getPort()
    }

    override val proxyStatus: ProxyStatus get() {
        // Before start() there is no context and no proxy.
        if (!ProcessUtils.isMainProcess(mContext ?: return ProxyStatus.OFF)) return ProxyStatus.PROCESS_ERR
        // The checks run in order: no context gives OFF, a non-main process gives PROCESS_ERR, and
        // a missing binder gives OFF.
        val control = mProxyControl ?: return ProxyStatus.OFF
        try {
            if (control.isRunning) return ProxyStatus.ON
        } catch (e: RemoteException) {
            e.printStackTrace()
            return ProxyStatus.PROCESS_ERR
        }
        return ProxyStatus.OFF
    }


    override val proxyStatusLiveData: LiveData<ProxyStatus> get() {
        return proxyStats
    }

    @Throws(ProxyStartException::class, InterruptedException::class)
    override fun start(context: Application) {
        mContext = context

        // Start proxy service, only create ipc in main process
        if (ProcessUtils.isMainProcess(context)) {
            context.bindService(
                Intent(context, TrendProxyService::class.java).apply {
                    putExtra("extra_log_level", mLogLevel)
                    putExtra("extra_ipv6_prior", mIpv6Prior)
                }, this, Context.BIND_AUTO_CREATE
            )
        }

        if (mPacFileLocation.isNotEmpty())
            mPacParser = PacParser(context, mPacFileLocation)
        // The loop sleeps 100 ms per pass and throws once i reaches 101, so it waits about 10.1 s.
        // Service callbacks arrive on the main thread, so this must not run there. In a non-main
        // process nothing is bound, so it always times out.
        var i = 0
        // Wait for the service connection, up to about 10 seconds
        while (mProxyControl == null) {
            Thread.sleep(100)
            Log.i("TrendProxyManagerImpl", "start: proxy")
            i += 1
            if (i > 100) {
                throw ProxyStartException("Start proxy failed, Ipc Connect err")
            }
        }
        enableProxy(true)
    }

    private fun enableProxy(_enable: Boolean) {
        val context = mContext ?: return
        if (!ProcessUtils.isMainProcess(context)) return // Only create ipc in main process

        // If the binder is missing, the call does nothing.
        val control = mProxyControl ?: return
        var run = false
        // If isRunning fails remotely, the proxy is treated as not running, so enabling still
        // attempts a start.
        try {
            run = control.isRunning
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        if (_enable && !run) {
            startProxy()
        }
        if (!_enable && run) {
            stopProxy()
        }
    }

    private fun startProxy() {
        var bResult = false
        try {
            bResult = mProxyControl?.start() ?: false
        } catch (e: RemoteException) {
            e.printStackTrace()
        } finally {
            // Runs in finally, so a RemoteException still posts ERR, because bResult stays false.
            GlobalScope.launch(Dispatchers.Main) { _status.value = if (bResult) ProxyStatus.ON else ProxyStatus.ERR }
        }
        // The blocking start throws on failure, and the callback start hands the error on.
        if (!bResult) throw ProxyStartException("Start proxy failed")
    }

    private fun stopProxy() {
        try {
            mProxyControl?.stop()
        } catch (e: RemoteException) {
            e.printStackTrace()
        } finally {
            // OFF is posted whether or not the remote stop succeeded.
            GlobalScope.launch(Dispatchers.Main) { _status.value = ProxyStatus.OFF }
        }
    }
}
