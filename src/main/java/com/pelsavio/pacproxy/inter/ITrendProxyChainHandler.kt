/*
 * A contract that picks an upstream proxy per uid and domain, and supplies headers.
 */
package com.pelsavio.pacproxy.inter

import android.net.ProxyInfo

interface ITrendProxyChainHandler {

    fun checkNeedRedirectToProxy(uid: Int, domain: String): ProxyInfo?

    fun getHeaders(): Map<Any, Any>
}
