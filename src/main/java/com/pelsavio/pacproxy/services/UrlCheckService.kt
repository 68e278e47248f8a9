/*
 * Answers URL questions for TrendProxyService over an IUrlChecker binder, forwarding to the
 * connection checker, proxy chain handler and PAC parser held by TrendProxyManagerImpl. Every
 * method catches exceptions and answers null or false instead of throwing across the binder. For
 * redirects, a PAC result of the form "PROXY host:port" is turned into a ProxyInfo, either from
 * the chain handler or built directly. Any other outcome asks the chain handler about the full
 * domain.
 */
package com.pelsavio.pacproxy.services

import android.app.Service
import android.content.Intent
import android.net.ProxyInfo
import android.os.IBinder
import android.util.Log
import com.pelsavio.pacproxy.IUrlChecker
import com.pelsavio.pacproxy.TrendProxyManagerImpl
import java.net.URI

private const val TAG = "UrlCheckService"

/**
 * Its six-character length is what substring(6) skips.
 */
private const val PROXY = "PROXY "

const val DIRECT = "DIRECT"

class UrlCheckService : Service() {
    override fun onBind(intent: Intent): IBinder? {
        // connectionChecker and chainHandler are captured once per bind, but mPacParser is read
        // fresh on every call.
        val connectionChecker = TrendProxyManagerImpl.mConnectionChecker
        val chainHandler = TrendProxyManagerImpl.mProxyChainHandler
        return object : IUrlChecker.Stub() {
            /**
             * Null when no connection checker was registered or the call throws.
             */
            override fun checkHttpNeedRedirectUrl(uid: Int, domain: String): String? {
                return try {
                    connectionChecker?.checkHttpNeedRedirectUrl(uid, domain)
                } catch (e: Exception) {
                    Log.e(TAG, "checkHttpNeedRedirectUrl: ", e)
                    null
                }
            }

            override fun checkNeedRedirct(
                uid: Int,
                domain: String,
            ): ProxyInfo? {

                try {
                    if (TrendProxyManagerImpl.mPacParser != null) {
                        // Cuts at the first colon; for "example.com:443" URI treats "example.com"
                        // as a scheme with no host, so the PAC lookup receives "example.com".
                        var domainWithoutPort = domain
                        if (domain.contains(":")) {
                            domainWithoutPort = domain.substring(0, domain.indexOf(":"))
                        }

                        val result = TrendProxyManagerImpl.mPacParser?.getRedirectResult(
                            domain,
                            URI(domain).host ?: domainWithoutPort
                        )
                        if (result == null || result.isEmpty() || result == DIRECT) {
                            // is direct proxy
                        } else if (result.length > 6 && result.startsWith(PROXY)) {
                            val rest = result.substring(6)
                            val split = rest.split(":")
                            // Any extra colon, such as in a second PROXY entry, makes the answer
                            // null.
                            if (split.size != 2) {
                                return null
                            }
                            // The chain handler sees only the proxy host; a bad port number throws
                            // and is handled below.
                            return chainHandler?.checkNeedRedirectToProxy(uid, split[0])
                                ?: ProxyInfo.buildDirectProxy(
                                    split[0],
                                    split[1].split(";")[0].toInt()
                                )
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "checkNeedRedirct: ", e)
                }
                // Reached for DIRECT, empty or unrecognised PAC results, a missing parser, or any
                // caught exception.
                return chainHandler?.checkNeedRedirectToProxy(uid, domain)
            }


            override fun checkHttpsNeedBlock(uid: Int, domain: String): Boolean {
                return try {
                    // False when no connection checker is registered.
                    connectionChecker?.checkHttpsNeedBlock(uid, domain) ?: false
                } catch (e: Exception) {
                    Log.e(TAG, "checkHttpsNeedBlock: ", e)
                    false
                }
            }

            override fun getHeaders(): MutableMap<Any?, Any?>? {
                return chainHandler?.getHeaders()
            }

        }
    }
}
