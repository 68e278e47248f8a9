/*
 * Provides DNS server selection, system property reads and package uid lookup. getDns first takes
 * servers from preferences. If fewer than two are usable, it adds the active network's servers and
 * two extra public servers, then optionally swaps servers that sit inside a local subnet for
 * public ones. getSystemProp tries reflection first and falls back to running the getprop command.
 */
package com.pelsavio.trendvpn.util

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import java.math.BigInteger
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface

object Util {
    private const val TAG = "TrendVpn.Util"

    /**
     * Remove lan dns in list and replace with public dns
     * @param listDns
     * @param ip6
     */
    private fun checkLanHosts(listDns: ArrayList<InetAddress>, ip6: Boolean) {
        // Check Lan DNS
        val listLanDNS = ArrayList<InetAddress>()
        // Any failure while scanning interfaces is only logged, so LAN detection may stop partway
        // through.
        try {
            val ifaces = NetworkInterface.getNetworkInterfaces()
            if (null != ifaces) {
                while (ifaces.hasMoreElements()) {
                    val iface = ifaces.nextElement()
                    // Only interfaces that are up and not loopback are used to find local subnets.
                    if (null != iface &&
                        iface.isUp &&
                        !iface.isLoopback
                    ) {
                        val ifaceAddresses = iface.interfaceAddresses
                        if (null != ifaceAddresses) {
                            for (ifaceAddress in ifaceAddresses) {
                                val ia = ifaceAddress.address
                                // The signum of 1 reads the address bytes as an unsigned number.
                                val ip = BigInteger(1, ia.address)
                                val prefix = ifaceAddress.networkPrefixLength
                                // Shifting -1 left by (address bits − prefix) leaves only the
                                // prefix bits set. For IPv4 /24 that is a shift by 8, so masking
                                // keeps the top 24 bits.
                                val mask = BigInteger.valueOf(-1)
                                    .shiftLeft(ia.address.size * 8 - prefix.toInt())
                                // IP of subnet
                                for (dns in listDns) {
                                    // Compares only addresses of the same family, 4 or 16 bytes.
                                    if (ia.address.size == dns.address.size) { // IPv4/IPv6
                                        val lanDns = BigInteger(1, dns.address)
                                        if (ip.and(mask) == lanDns.and(mask)) {
                                            Log.i(TAG, "Local DNS server $ia/$prefix, dns $dns")
                                            listLanDNS.add(dns)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            Log.e(TAG, """$e
${Log.getStackTraceString(e)}""")
        }

        // Replace Lan DNS if found
        val listIPv4 = ArrayList<InetAddress>()
        val listIPv6 = ArrayList<InetAddress>()
        try {
            // Literal addresses are parsed without any network lookup.
            listIPv4.add(InetAddress.getByName("8.8.8.8"))
            listIPv4.add(InetAddress.getByName("8.8.4.4"))
            // Public IPv6 replacements are prepared only when IPv6 is enabled.
            if (ip6) { // Add ipv6 dns only if configured
                listIPv6.add(InetAddress.getByName("2001:4860:4860::8888"))
                listIPv6.add(InetAddress.getByName("2001:4860:4860::8844"))
            }
        } catch (e: Throwable) {
            Log.e(TAG, """$e
${Log.getStackTraceString(e)}""")
        }
        // Each LAN server is removed and replaced by the next unused public server of its family,
        // added at the end of the list. Once a family's replacements run out, or for IPv6 with ip6
        // off, the server is removed with nothing added.
        for (lanDns in listLanDNS) {
            listDns.remove(lanDns)
            if (lanDns is Inet4Address) {
                if (!listIPv4.isEmpty()) {
                    listDns.add(listIPv4[0])
                    listIPv4.removeAt(0)
                }
            } else if (!listIPv6.isEmpty()) {
                listDns.add(listIPv6[0])
                listIPv6.removeAt(0)
            }
        }
    }

    /**
     * Get original default Dns Servers & additional public dns
     */
    private fun getDefaultDNS(c: Context): List<String> {
        // Appends two extra public servers after the network's own servers, so callers get up to
        // four entries.
        val listDns = getOriginDefaultDNS(c)

        listDns.add("4.2.2.1")
        listDns.add("4.2.2.2")

        return listDns
    }

    fun getOriginDefaultDNS(context: Context): ArrayList<String> {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var defdns0: String? = null
        var defdns1: String? = null
        var defdns2: String? = null

        // With no active network, or no link properties, the result is an empty list.
        cm.activeNetwork?.let { network ->
            val lp = cm.getLinkProperties(network)
            val dns = lp?.dnsServers

            dns?.let {
                // Only the first two servers from the link properties are used.
                defdns0 = if (dns.size > 0) dns[0].hostAddress else null
                defdns1 = if (dns.size > 1) dns[1].hostAddress else null

                for (d in dns) {
                    Log.i(TAG, "DNS in Link Properties: " + d.hostAddress)
                }
            }
        }

        val listDefaultDns = ArrayList<String>()
        if (null != defdns0) {
            if (defdns0!!.contains(":")) // DNS ipv6
                defdns2 = defdns0
            else
                listDefaultDns.add(defdns0!!)
        }
        if (null != defdns1)
            listDefaultDns.add(defdns1!!)
        if (null != defdns2) // keep ipv6 dns at last position that defdns0 is ipv4 if we can
            listDefaultDns.add(defdns2)
        return listDefaultDns
    }

    /**
     * @param context Context to get setting
     * @return configured DNS servers
     */
    fun getDns(context: Context): List<InetAddress> {
        val listDns = ArrayList<InetAddress>()

        // Get default dns servers first
        val listDefaultDns = getDefaultDNS(context)
        var dns0: InetAddress?
        var dns1: InetAddress?

        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // IPv6 servers are allowed unless the preference is explicitly false.
        val ip6 = prefs.getBoolean("ip6", true)

        val sdns0 = prefs.getString("dns", null)
        val sdns1 = prefs.getString("dns2", null)
        Log.i(TAG, "DefaultDNS $listDefaultDns, DNS in Default Preferences $sdns0, $sdns1")

        // get dns server in shared preferences
        if (null != sdns0) {
            // An unparsable or rejected first server is skipped silently, while failures for the
            // second server are logged.
            try {
                dns0 = InetAddress.getByName(sdns0)
                // Loopback and wildcard addresses are rejected, and IPv6 addresses are accepted
                // only when ip6 is on.
                if (!dns0.isLoopbackAddress && !dns0.isAnyLocalAddress &&
                    (ip6 || dns0 is Inet4Address)
                )
                    listDns.add(dns0)
            } catch (ex: Throwable) {
            }
        }
        if (null != sdns1) {
            try {
                dns1 = InetAddress.getByName(sdns1)
                if (!dns1.isLoopbackAddress && !dns1.isAnyLocalAddress &&
                    (ip6 || dns1 is Inet4Address)
                )
                    listDns.add(dns1)
            } catch (e: Throwable) {
                Log.e(TAG, """$e
${Log.getStackTraceString(e)}""")
            }
        }

        // get default dns to complete if one of above cannot be get
        if(listDns.size <= 1) {
            // Runs only when at most one preference server was accepted. It then adds every new
            // default server, so the list can grow past two. For example, one preference server
            // plus four defaults can give five entries.
            for (s in listDefaultDns) {
                try {
                    val dns = InetAddress.getByName(s)
                    // contains() relies on InetAddress equality, so a default that matches a
                    // preference server is not added twice.
                    if (!listDns.contains(dns) && !dns.isLoopbackAddress && !dns.isAnyLocalAddress &&
                        (ip6 || dns is Inet4Address)
                    )
                        listDns.add(dns)
                } catch (e: Throwable) {
                    Log.e(TAG, """$e
${Log.getStackTraceString(e)}""")
                }
            }
        }

        // Filter Lan dns servers, replace with public dns
        val lan = prefs.getBoolean("lan", false)
        val filter = prefs.getBoolean("filter", false)
        val useHost = prefs.getBoolean("use_hosts", false)
        // LAN servers are replaced only when all three preferences are true.
        if (lan && filter && useHost)
            checkLanHosts(listDns, ip6)
        return listDns
    }

    fun getSystemProp(name: String): String {
        // The command fallback runs only when reflection returns null; an empty string from
        // reflection is returned as it is.
        return getSystemPropByReflect(name) ?: getSystemPropByCmd(name)
    }

    /**
     * Reads a system property through android.os.SystemProperties, or null on failure.
     */
    fun getSystemPropByReflect(name: String): String? {
        try {
            val c = Class.forName("android.os.SystemProperties")
            val m = c.getMethod("get", String::class.java, String::class.java)
            // The method is static, so the receiver is ignored. A null result fails the String
            // cast and ends up as null through the catch, as do blocked or missing reflection.
            val value = m.invoke(c, name, null) as String
            Log.d(TAG, "getprop by reflect, $name: $value")
            return value
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Reads a system property through the getprop command, or "" on failure.
     */
    fun getSystemPropByCmd(name: String): String {
        var inputStreamReader: InputStreamReader? = null
        var bufferedReader: BufferedReader? = null
        var s_value = ""

        try {
            var line: String?
            val getSystemPropCmd = "getprop $name"
            // exec splits the command on whitespace, so a name containing spaces becomes extra
            // arguments.
            val p = Runtime.getRuntime().exec(getSystemPropCmd)
            inputStreamReader = InputStreamReader(p.inputStream)
            bufferedReader = BufferedReader(inputStreamReader)
            line = bufferedReader.readLine()
            while (line != null) {
                Log.d(TAG, "getprop by cmd, $name: $line")
                // Output lines are joined with no separator.
                s_value = "$s_value$line"
                line = bufferedReader.readLine()
            }
            inputStreamReader.close()
        } catch (e: Exception) {
        } finally {
            // Each close has its own try, so a failure closing one reader does not skip the other.
            try {
                inputStreamReader?.close()
            } catch (ex: Exception) {

            }
            try {
                bufferedReader?.close()
            } catch (ex: Exception) {

            }
        }

        return s_value
    }

    /**
     * @return uid of the package, or -1 if it is not found
     */
    fun getUidByPkgName(pkg: String, context: Context): Int {
        try {
            val appInfo =
                context.packageManager.getPackageInfo(pkg, PackageManager.GET_META_DATA)
            // A null applicationInfo throws an exception here that the catch below does not
            // handle.
            return appInfo.applicationInfo!!.uid
        } catch (e: PackageManager.NameNotFoundException) {
            // A package that is not installed or not visible to this app gives -1.
            return -1
        }
    }
}
