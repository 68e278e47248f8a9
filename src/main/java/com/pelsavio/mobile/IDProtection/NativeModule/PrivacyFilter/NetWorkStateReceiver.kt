/*
 * Broadcast receiver that, on API level R and above, asks VpnManager for its status on every
 * broadcast and ignores the answer; on older releases it returns at once. It also holds helpers to
 * open VpnActivity in a new task and to send ContentShieldService the stop action.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.PrivacyFilter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.pelsavio.trendvpn.core.ContentShieldService
import com.pelsavio.trendvpn.core.VpnManager
import java.net.InetAddress

class NetWorkStateReceiver : BroadcastReceiver() {


    override fun onReceive(context: Context, intent: Intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return
        }
        VpnManager.getStatus()
    }

    /**
     * Either list null counts as equal; otherwise the lists are compared as sets, so [a, a, b]
     * equals [b, a].
     */
    private fun isEquals(list1: List<InetAddress>?, list2: List<InetAddress>?): Boolean {
        if (list1 == null || list2 == null) {
            return true
        }

        return list1.containsAll(list2) && list2.containsAll(list1)
    }

    private fun startVpn(context: Context) {
        val intent = Intent(context, VpnActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun stopVpn(context: Context) {
        val requestStopService = Intent(context, ContentShieldService::class.java)
        // Action code 0 asks the service to stop
        requestStopService.putExtra(ContentShieldService.EXTRA_ACTION, 0)
        context.startService(requestStopService)
    }


    companion object {
        private const val TAG = "NetWorkStateReceiver"
    }
}
