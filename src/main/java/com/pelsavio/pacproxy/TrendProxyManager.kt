/*
 * Abstract facade for the proxy. Callers get the implementation through instance and configure it
 * with the chainable with* methods, each of which returns a TrendProxyManager. They then start it
 * either through the overload that declares checked exceptions or through the one that reports
 * back to an IProxyReady callback. Status can be read directly or observed through LiveData.
 */
package com.pelsavio.pacproxy

import android.app.Application
import android.content.Context
import android.os.RemoteException
import androidx.lifecycle.LiveData
import com.pelsavio.pacproxy.exception.ProxyStartException
import com.pelsavio.pacproxy.inter.ITrendConnectionChecker
import com.pelsavio.pacproxy.inter.ITrendParseUidHandler
import com.pelsavio.pacproxy.inter.ITrendProxyChainHandler

abstract class TrendProxyManager {
    abstract val proxyStatus: ProxyStatus
    abstract val proxyStatusLiveData: LiveData<ProxyStatus>
    @get:Throws(RemoteException::class)
    abstract val proxyPort: Int

    /**
     * This overload declares ProxyStartException and InterruptedException, so callers must handle
     * both, while the IProxyReady overload declares neither.
     */
    @Throws(ProxyStartException::class, InterruptedException::class)
    abstract fun start(context: Application)
    abstract fun start(context: Application, proxyReady: IProxyReady)
    abstract fun stop(context: Application)
    abstract fun recycle(context: Context)

    abstract fun withParseUidHandler(parseUidHandler: ITrendParseUidHandler): TrendProxyManager

    @Deprecated("pass uid by http headers")
    abstract fun setParseUidHandler(parseUidHandler: ITrendParseUidHandler)
    abstract fun withConnectionChecker(checker: ITrendConnectionChecker): TrendProxyManager
    abstract fun withProxyChainHandler(handler: ITrendProxyChainHandler): TrendProxyManager
    abstract fun withIpv6Prior(ipv6Prior: Boolean): TrendProxyManager
    abstract fun withLogLevel(logLevel: Int): TrendProxyManager
    abstract fun withPacFileLocation(pacFile: String): TrendProxyManager
    abstract fun refreshPacFile(pacFile: String)

    companion object {
        // This is a getter, so each read returns the TrendProxyManagerImpl object.
        val instance: TrendProxyManager
            get() = TrendProxyManagerImpl
    }
}
