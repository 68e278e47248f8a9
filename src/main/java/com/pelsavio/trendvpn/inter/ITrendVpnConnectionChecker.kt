/*
 * The VpnUrlChecker binder forwards connection and HTTP checks here; returning true or a non-null
 * record means block.
 */
package com.pelsavio.trendvpn.inter

import com.pelsavio.trendvpn.IBlockRecord

interface ITrendVpnConnectionChecker {
    fun checkNeedBlockConnection(
        uid: Int,
        ip: String?,
        port: Int,
        domain: String?,
        protocol: Int
    ): Boolean

    fun checkHttpBlockPage(uid: Int, url: String?, ip: String?, port: Int): IBlockRecord?
}
