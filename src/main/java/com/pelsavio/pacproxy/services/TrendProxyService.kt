/*
 * Runs a local HTTP proxy server inside a bound Android service and is controlled through the
 * IProxyManager binder that onBind returns. On creation it binds UrlCheckService to obtain an
 * IUrlChecker, and it registers a handler that maps a local port to a uid through
 * ContentShieldService. start waits for the checker, then builds the server with URL-filter and
 * chain-proxy handlers, moving to the next port whenever binding fails with "Address already in
 * use". stop aborts the server, and onDestroy both stops it and unbinds the checker service. Log
 * level and IPv6 preference are read from the bind intent, so they only affect servers started
 * afterwards.
 */
package com.pelsavio.pacproxy.services

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.pelsavio.pacproxy.IProxyManager
import com.pelsavio.pacproxy.IUrlChecker
import com.pelsavio.pacproxy.TrendProxyManager
import com.pelsavio.pacproxy.core.ChainProxyHandler
import com.pelsavio.pacproxy.core.UrlHandler
import com.pelsavio.pacproxy.inter.ITrendParseUidHandler
import com.pelsavio.pacproxy.utils.NetworkUtils
import com.pelsavio.tmmsproxy.ProxyManager
import com.pelsavio.tmmsproxy.core.HttpProxyServer
import com.pelsavio.trendvpn.core.ContentShieldService
import java.net.BindException
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

private const val TAG = "TrendProxyService"

/**
 * Intent extras read in onBind; when absent, the log level defaults to 4 and IPv6 priority to
 * true.
 */
const val EXTRA_LOG_LEVEL = "extra_log_level"
const val EXTRA_IPV6_PRIOR = "extra_ipv6_prior"

class TrendProxyService : Service() {

    private var httpProxyServer: HttpProxyServer? = null

    private var mConnection: ServiceConnection? = null
    /**
     * Volatile because onServiceConnected writes it on the main thread while doStart polls it from
     * an IO-dispatcher thread.
     */
    @Volatile
    private var mUrlChecker: IUrlChecker? = null

    /**
     * Starting port, incremented by doStart on each "Address already in use" and never reset, so
     * if 8090 and 8091 are taken the server listens on 8092 and a later start begins there.
     */
    private var port = 8090

    private var mLogLevel = 4
    private var mIpv6Prior = true

    /**
     * mUrlChecker stays null until onServiceConnected fires. UrlHandler and ChainProxyHandler
     * receive the value it holds when doStart runs, so doStart first waits for it.
     */
    private fun bindService() {

        mConnection = object : ServiceConnection {
            override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
                mUrlChecker = IUrlChecker.Stub.asInterface(iBinder)
            }

            // The checker reference is left as it was, so handlers built later still receive the
            // old binder.
            override fun onServiceDisconnected(componentName: ComponentName) {

            }
        }

        val intent = Intent(this, UrlCheckService::class.java)
        bindService(intent, mConnection!!, Context.BIND_AUTO_CREATE)
    }

    /**
     * Synchronized so overlapping start calls from binder threads cannot build two servers;
     * runBlocking keeps the caller blocked for the whole wait and startup.
     */
    @Synchronized
    private fun doStart(): Boolean {
        runBlocking(Dispatchers.IO) {
            // Wait for the URL checker connection, up to about 10 seconds
            var i = 0
            // After 100 polls of 100 ms the loop goes on even if the checker is still null, and
            // the handlers are then built with null.
            while (mUrlChecker == null && i++ < 100) Thread.sleep(100)
            // Repeats until a server is assigned or a failure breaks out, building a fresh
            // bootstrap on each pass.
            while (httpProxyServer == null) {
                try {
                    // When IPv6 has priority the library's default resolution is used; otherwise a
                    // resolver tries NetworkUtils.getInetAddress(host, 1) and falls back to
                    // InetAddress.getByName.
                    if (mIpv6Prior) {
                        httpProxyServer = ProxyManager.getHttpProxyServerBootstrap()
                            .withLogLevel(mLogLevel)
                            .withPort(port)
                            .withFiltersSource(UrlHandler(baseContext, mUrlChecker))
                            .withChainProxyManager(
                                ChainProxyHandler(
                                    baseContext, mUrlChecker
                                )
                            )
                            .start()
                    } else {
                        httpProxyServer = ProxyManager.getHttpProxyServerBootstrap()
                            .withLogLevel(mLogLevel)
                            .withPort(port)
                            .withFiltersSource(UrlHandler(baseContext, mUrlChecker))
                            .withChainProxyManager(
                                ChainProxyHandler(
                                    baseContext, mUrlChecker
                                )
                            )
                            .withServerResolver { host, port ->
                                val inet: InetAddress? = NetworkUtils.getInetAddress(host, 1)
                                if (inet == null) {
                                    InetSocketAddress(InetAddress.getByName(host), port)
                                } else {
                                    InetSocketAddress(inet, port)
                                }
                            }
                            .start()
                    }
                } catch (e: RuntimeException) {
                    // Only a BindException with exactly this message retries; every other failure
                    // logs, breaks and leaves httpProxyServer null, so doStart returns false.
                    if (e.cause is BindException) {
                        if ((e.cause as BindException).message == "Address already in use") {
                            // port taken, retry with the next one
                            port++
                            continue
                        } else {
                            Log.e(TAG, "doStart: ", e)
                            break
                        }
                    } else {
                        Log.e(TAG, "doStart: ", e)
                        break
                    }
                } catch (e: Exception) {
                    // Checked exceptions end the attempt without logging.
                    break
                }
            }
        }
        // True only when a server exists and reports a listen address.
        return httpProxyServer?.listenAddress != null
    }

    private fun doStop(): Boolean {
        // Returns false when nothing is running, so a second stop has no effect.
        if (httpProxyServer?.listenAddress == null) {
            return false
        }
        httpProxyServer?.abort()
        httpProxyServer = null
        return true
    }

    override fun onBind(intent: Intent): IBinder? {
        mLogLevel = intent.getIntExtra(EXTRA_LOG_LEVEL, 4)
        mIpv6Prior = intent.getBooleanExtra(EXTRA_IPV6_PRIOR, true)

        return object : IProxyManager.Stub() {
            override fun stop(): Boolean {
                return doStop()
            }

            override fun start(): Boolean {
                return doStart()
            }

            override fun isRunning(): Boolean {
                // Like getPort below, this reports not running, or -1, once doStop has cleared the
                // server.
                return httpProxyServer?.listenAddress != null
            }

            override fun getPort(): Int {
                return httpProxyServer?.listenAddress?.port ?: -1
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        bindService()

        // Yields -1 when ContentShieldService has no instance, returns null, or the native lookup
        // throws.
        TrendProxyManager.instance.setParseUidHandler(object : ITrendParseUidHandler {
            override fun parseUid(localPort: Int): Int {
                return try {
                    if (ContentShieldService.instance != null) {
                        ContentShieldService.instance?.jni_get_uid_by_local_port(
                            localPort
                        ) ?: -1
                    } else {
                        -1
                    }
                } catch (e: Exception) {
                    -1
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // A server still running when the last client unbinds is aborted with the service.
        doStop()
        // mConnection is set in onCreate, so this unbinds the connection made there.
        mConnection?.let {
            unbindService(it)
        }

    }
}
