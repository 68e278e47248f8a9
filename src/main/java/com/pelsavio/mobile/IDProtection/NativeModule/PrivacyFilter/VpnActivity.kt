/*
 * Short-lived Activity that starts the VPN off the main thread as soon as it is created and closes
 * itself once VpnManager.start reports true; otherwise it stays open until onActivityResult sees
 * vpnRequestCode, then retries the start on RESULT_OK or finishes. Its companion builds the
 * VpnManager configuration used both here and by PrivacyFilterModule.startVpnBackground, so a
 * setting changed there affects both start paths.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.PrivacyFilter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.pelsavio.mobile.IDProtection.NativeModule.PrivacyFilter.handlers.VpnConnectionHandler
import com.pelsavio.mobile.IDProtection.NativeModule.PrivacyFilter.handlers.VpnTrafficHandler
import com.pelsavio.mobile.IDProtection.R
import com.pelsavio.trendvpn.core.VpnManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "VpnActivity"

/**
 * Activity that starts the VPN and handles the result of the VPN permission request.
 */
class VpnActivity: Activity() {
    /**
     * Passed to vpn.start and matched in onActivityResult; results with other request codes are
     * ignored.
     */
    private val vpnRequestCode = 1
    /**
     * Main dispatcher: launched work starts on the UI thread, and startVpn moves the blocking call
     * to IO with withContext.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private var mPort = -1

    private suspend fun startVpn(port: Int) {
        Log.i(TAG, "Enter startVpn()")
        withContext(Dispatchers.IO) {
            val vpn = getConfiguredVpnInstance()

            val result = vpn.start(this@VpnActivity, vpnRequestCode)
            Log.d(TAG, "startVpn result: $result")
            if (result == true) {
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i(TAG, "Enter onActivityResult()")
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == vpnRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "vpnRequestCode==-1")
                scope.launch {
                    startVpn(mPort)
                    finish()
                }
            } else {
                Log.d(TAG, "vpnRequestCode != -1")
                finish()
            }
        }
    }

    /**
     * Create and invoke the trend vpn service
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i(TAG, "Enter onCreate()")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vpn)
        scope.launch {
            Log.i(TAG, "Main thread launches startVpn()")
            startVpn(mPort)
        }
    }

    override fun onDestroy() {
        Log.i(TAG, "Enter onDestroy()")
        super.onDestroy()
        // Cancels a pending start coroutine; cancellation is cooperative, so a vpn.start already
        // running on IO is not interrupted.
        scope.cancel()
    }

    companion object {

        /**
         * Always returns an empty list, so withAppList receives no packages.
         */
        private fun getVpnAppList(): ArrayList<String> {
            val appsToAllow = ArrayList<String>()

            return appsToAllow;
        }

        fun getConfiguredVpnInstance(): VpnManager {
            val appList = getVpnAppList();
            val httpPorts = listOf(80, 168, 8080, 3128, 8081, 8090)
            val httpsPorts = listOf(443, 8443)

            return VpnManager
                .withSessionName("secure-me")
                .withHttpPorts(httpPorts)
                .withHttpsPorts(httpsPorts)
                .withNativeLogLevel(5)
                .withAllowMode(false)
                .withAppList(appList)
                .withVpnConnectionChecker(VpnConnectionHandler())
                .withVpnTrafficHandler(VpnTrafficHandler())
                .withBlockEncryptedDns(true)
                .withSupportIPV6(true)
        }
    }
}
