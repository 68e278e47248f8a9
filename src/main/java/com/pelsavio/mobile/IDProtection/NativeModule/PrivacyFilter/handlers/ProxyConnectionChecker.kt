/*
 * Decides, for each request, whether plain HTTP goes to another URL and whether HTTPS is blocked,
 * using prefix and substring tests on the domain string; the uid is only logged.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.PrivacyFilter.handlers

import android.util.Log
import com.pelsavio.pacproxy.inter.ITrendConnectionChecker

private const val TAG = "ProxyUrlChecker"

class ProxyConnectionChecker : ITrendConnectionChecker {
    override fun checkHttpNeedRedirectUrl(uid: Int, domain: String): String? {
        Log.e(TAG, "checkHttpNeedRedirectUrl: $uid --> $domain")
        // This is a prefix test, so any path or query after the prefix also redirects, while the
        // https form of the same host returns null.
        return if (domain.startsWith("http://www.sina.com")) {
            "https://www.baidu.com"
        } else null
    }

    override fun checkHttpsNeedBlock(uid: Int, domain: String): Boolean {
        // The token can match anywhere in the domain, case-sensitively, so any host that merely
        // contains it is blocked too.
        if (domain.contains("wrs21")) {
            Log.e(TAG, "checkHttpsNeedBlock: $domain")
            return true
        }
        Log.i(TAG, "checkHttpsNeedBlock: $domain")
        return false
    }

}
