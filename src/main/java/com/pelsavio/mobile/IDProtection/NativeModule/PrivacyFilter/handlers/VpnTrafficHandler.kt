/*
 * Decides whether a DNS query is blocked. The domain is looked up in the TMBSDatabase pattern
 * table, and a hit is cancelled if the domain is in a JSON allow list kept in shared preferences.
 * A final block is recorded through HistoryUtil with the matched category, owner and rule id. The
 * other traffic callbacks do nothing, return false, or park the calling thread.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.PrivacyFilter.handlers

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.pelsavio.android.base.util.Global
import com.pelsavio.tmmssuite.consumer.wtp.common.HistoryUtil
import com.pelsavio.tmmssuite.wtp.urlcheck.model.WtpUrlEntry
import com.pelsavio.trendvpn.inter.ITrendVpnTrafficHandler
import com.pelsavio.vpn_test.database.TMBSDatabase
import com.pelsavio.vpn_test.database.TMBSEntity

private const val TAG = "[Vpn][TrafficHandler]"

class VpnTrafficHandler : ITrendVpnTrafficHandler {
    override fun checkNeedBlockDNSQuery(domain: String?): Boolean {
        var tmbs_category: String = ""
        var tmbs_owner: String = ""
        var tmbs_rule_id: Int = 0
        var needBlock: Boolean = false

        var entry: WtpUrlEntry = WtpUrlEntry()


        // A null domain is queried as an empty string; how a pattern matches is left to
        // getTMBSEntityByPattern.
        var tmbsEntity: TMBSEntity? = TMBSDatabase.instance.getTMBSEntityByPattern(domain.orEmpty())
        if(tmbsEntity!=null){
            tmbs_category = tmbsEntity.mTmbs_category.toString()
            tmbs_owner = tmbsEntity.mOwner.toString()
            tmbs_rule_id = tmbsEntity.mRule_id
            // Any database hit starts as blocked, and only the allow list below can clear it.
            needBlock = true
        }else{
            tmbs_category = ""
            tmbs_owner = ""
            tmbs_rule_id = 0
            needBlock = false
        }

        entry.fromPkg = ""
        entry.hook = "VPN"
        entry.nBlockedType =  tmbs_rule_id

        // The allow list is read only after a database hit, and the !! on Global.appContext throws
        // if it is still unset at that point.
        if(needBlock) {
            // Check if this domain is allowed.
            var localContext: Context = Global.appContext!!
            var allowList: Array<String>? = getAllowListFromSharedPreferences(localContext, "kTMBSAllowList")
            if (allowList == null) {
                Log.d(TAG, "checkNeedBlockDNSQuery: allow list is null")
            }
            else{
                // Each entry must equal the whole domain, so a subdomain of an allowed entry is
                // still blocked.
                if (allowList.contains(domain)) {
                    Log.d(TAG, "checkNeedBlockDNSQuery: allowList.contains(domain) " + domain)
                    needBlock = false
                }
            }
        }

        if(needBlock) {
            HistoryUtil.recordBlocked(Global.appContext, true, tmbs_category, tmbs_owner, entry)
        }

        Log.e(TAG, "checkNeedBlockDNSQuery " + domain + " is blocked=" + needBlock)
        return needBlock
    }

    override fun checkNeedHandleIpPkt(uid: Int, ip: String?): Boolean {
        return false
    }

    /**
     * Expects a JSON array of strings under the key in NETWORK_PREF; a missing or empty value
     * gives null, and malformed JSON makes Gson throw out of checkNeedBlockDNSQuery.
     */
    private fun getAllowListFromSharedPreferences(context: Context, key: String): Array<String>? {
        val localDataSource = context.getSharedPreferences("NETWORK_PREF", Context.MODE_PRIVATE)
        val allowListJson = localDataSource.getString(key, null)
        if(allowListJson != null && allowListJson.length > 0) {
            val gson = Gson()
            return gson.fromJson(allowListJson, Array<String>::class.java)
        }
        return null
    }

    override fun handleDnsRequestPkt(pkt: ByteArray, length: Int) {

    }

    override fun handleIpPkt(uid: Int, pkt: ByteArray, length: Int) {

    }

    override fun getPktToWriteTun(): ByteArray? {
        // Blocks the calling thread; nothing is ever written to the tun.
        Thread.sleep(Long.MAX_VALUE)
        return null;
    }
}
