/*
 * Answers the proxy library's chain callbacks with fixed values: only the exact loopback IPv4
 * address string is sent on to one upstream proxy on port 80, any other domain gets null, and
 * getHeaders returns one constant header pair.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.PrivacyFilter.handlers

import android.net.ProxyInfo
import android.util.Log
import com.pelsavio.pacproxy.inter.ITrendProxyChainHandler

private const val TAG = "ProxyChainHandler"

class ProxyChainHandler : ITrendProxyChainHandler {
    override fun checkNeedRedirectToProxy(uid: Int, domain: String): ProxyInfo? {
        Log.e(TAG, "checkNeedRedirectToProxy: $uid --> $domain")
        // This is exact string equality, so "localhost" or "::1" take the null branch.
        return if ("127.0.0.1" == domain) {
            ProxyInfo.buildDirectProxy(
                "gateway.relay.example",
                80
            )
        } else null
    }

    override fun getHeaders(): Map<Any, Any> {
        val headers = HashMap<Any, Any>()
        headers["jackjack"] = "jackjack"
        return headers
    }
}
