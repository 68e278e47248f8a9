/*
 * Connection checks for the VPN layer: checkNeedBlockConnection always returns false after
 * logging, while checkHttpBlockPage returns a block record that names a local page whenever the
 * URL contains a fixed token, and null otherwise.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.PrivacyFilter.handlers

import android.util.Log
import com.pelsavio.trendvpn.IBlockRecord
import com.pelsavio.trendvpn.inter.ITrendVpnConnectionChecker

private const val TAG = "VpnConnectionHandler"

class VpnConnectionHandler : ITrendVpnConnectionChecker{
    override fun checkNeedBlockConnection(
        uid: Int,
        ip: String?,
        port: Int,
        domain: String?,
        protocol: Int
    ): Boolean {
        Log.w(
            TAG,
            "checkNeedBlockConnection: $uid --> $domain:$port ($protocol)"
        )
        return false
    }

    override fun checkHttpBlockPage(
        uid: Int,
        url: String?,
        ip: String?,
        port: Int
    ): IBlockRecord? {
        Log.i(
            TAG,
            "checkHttpBlockPage: $uid -->$url"
        )
        // A null url becomes empty and so never matches; the substring test is case-sensitive and
        // can match anywhere in the URL.
        if (url.orEmpty().contains("wrs")) {
            val blockExtras = HashMap<String, String>()
            return IBlockRecord(
                true,
                "BlockPage.html",
                blockExtras

            )
        }
        return null
    }
}
