/*
 * Configures a VpnService.Builder for ContentShieldService. It sets the session name, tunnel
 * addresses, DNS servers, default routes for all traffic, the MTU, per-app rules, the configure
 * activity and, on Q and later, an HTTP proxy. It also writes shared state: the global IPv6 flag,
 * sDnsList, and app uids appended to ContentShieldService.sAppsUid, which needToCheckApp reads.
 */
package com.pelsavio.trendvpn.core

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ProxyInfo
import android.net.VpnService
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.pelsavio.trendvpn.util.Util
import java.net.Inet4Address
import java.net.InetAddress

object VpnBuilderHelper {
    private const val TAG = "VpnBuilderHelper";
    val SELF_IP_V4 = "10.1.10.1";
    val SELF_IP2_V4 = "10.1.10.2";
    val SELF_IP_V6 = "fd00:1:fd00:1:fd00:1:fd00:1";
    /**
     * Persists between calls, and a null supportIPV6 keeps the last value. When false, no IPv6
     * address, route or IPv6 DNS server is added.
     */
    var IP_V6_SUPPORT = true;
    var sDnsList: List<InetAddress>? = null;

    fun setup(builder: VpnService.Builder, context: Context, sessionName: String?,
              activityName: String?, dnsList: MutableList<String>?,
              mtu: Int, apps: List<String>?, allow: Boolean,
              prepareLockDown: Boolean, proxy: String?, useSystemApiOnQ: Boolean,
              tunIP: String?, supportIPV6: Boolean?): VpnService.Builder {

        if (sessionName != null && !sessionName.isBlank()) {
            builder.setSession(sessionName);
            Log.i(ContentShieldService.TAG, "Session Name: " + sessionName + ", prepareLockDown: " + prepareLockDown);
        }

        if (supportIPV6!= null) {
            IP_V6_SUPPORT = supportIPV6;
        }

        // A caller-supplied tunIP replaces the default IPv4 address; either way the prefix is /32.
        builder.addAddress(tunIP ?: SELF_IP_V4, 32);

        if (IP_V6_SUPPORT) {
            builder.addAddress(SELF_IP_V6, 128);
        }

        // Configured servers are added as given. Otherwise the system DNS list from Util.getDns is
        // used, keeping only IPv4 servers when IPv6 is off.
        if (dnsList != null && !dnsList.isEmpty()) {
            for (dns in dnsList) {
                Log.i(ContentShieldService.TAG, "Add Configed Dns Server: " + dns);
                builder.addDnsServer(dns);
            }
        } else {
            sDnsList = Util.getDns(context);
            for (dns in sDnsList!!) {
                if (!IP_V6_SUPPORT) {
                    if (dns is Inet4Address) {
                        Log.i(ContentShieldService.TAG, "Add Default Dns Server: " + dns);
                        builder.addDnsServer(dns);
                    }
                } else {
                    Log.i(ContentShieldService.TAG, "Add Default Dns Server: " + dns);
                    builder.addDnsServer(dns);
                }
            }
        }

        // Default routes send all traffic into the tunnel.
        builder.addRoute("0.0.0.0", 0);
        if (IP_V6_SUPPORT) {
            builder.addRoute("0:0:0:0:0:0:0:0", 0);
        }

        builder.setMtu(mtu);

        // Allow or disallow rules are skipped when the tunnel is prepared for lockdown. Each app's
        // uid is still recorded whenever Util.getUidByPkgName returns a positive value.
        if (apps != null && !apps.isEmpty()) {
            for (pkg in apps) {
                try {
                    if (!prepareLockDown) {
                        if (allow) {
                            builder.addAllowedApplication(pkg);
                        } else {
                            builder.addDisallowedApplication(pkg);
                        }
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace();
                }

                val uid = Util.getUidByPkgName(pkg, context);
                if (uid > 0) {
                    ContentShieldService.sAppsUid.add(uid);
                }
                Log.i(ContentShieldService.TAG, "PrepareLockDown: " + prepareLockDown + ", Allow: " + allow + ", pkg: " + pkg);
            }
        }

        //Application UI for the current VPN connection.
        if (!TextUtils.isEmpty(activityName)) {
            try {
                // The activity is loaded by class name, and a missing class is only logged.
                val nextActivity = Class.forName(activityName!!);
                builder.setConfigureIntent(PendingIntent.getActivity(context, 0,
                    Intent(context, nextActivity),
                    PendingIntent.FLAG_IMMUTABLE
                        or PendingIntent.FLAG_UPDATE_CURRENT)
                );
            } catch (e: ClassNotFoundException) {
                e.printStackTrace();
            }
        }

        // The proxy string must be "host:port". It is set only on Q and later, and only when the
        // system API is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && useSystemApiOnQ && proxy != null){
            val p = proxy.split(":");
            builder.setHttpProxy(ProxyInfo.buildDirectProxy(p[0], Integer.parseInt(p[1])));
        }

        return builder;
    }
}
