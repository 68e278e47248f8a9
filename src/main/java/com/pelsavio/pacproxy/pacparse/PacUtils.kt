/*
 * Static helpers for host-name matching, DNS lookup, subnet tests and local address discovery,
 * named after PAC functions. Most of them return a plain negative result for a null or empty host
 * instead of throwing. Lookups go through InetAddress, so the DNS-based helpers can block while a
 * name resolves. isInNet passes the resolved address bytes to SubnetPattern for the mask
 * comparison.
 */
package com.pelsavio.pacproxy.pacparse

import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.net.UnknownHostException
import java.util.Collections

import kotlin.jvm.JvmStatic

class PacUtils {

    companion object {

        @JvmStatic
        fun dnsDomainIs(host: String?, domain: String?): Boolean {
            return (host != null) && (domain != null) && (host.length >= domain.length) && host.endsWith(domain)
        }

        @JvmStatic
        fun dnsDomainLevels(host: String?): Int {
            var n = 0
            var i = -1
            if (host == null) {
                return 0
            }
            do {
                i = host.indexOf('.', i + 1)
                if (i != -1) {
                    n++
                }
            } while (i != -1)
            return n
        }

        @JvmStatic
        fun dnsResolve(host: String?): String {
            var ip = ""
            if (host != null) {
                try {
                    // An unresolvable name falls through and leaves ip empty.
                    ip = InetAddress.getByName(host).hostAddress
                } catch (e: UnknownHostException) {
                    //ignore
                }
            }
            return ip
        }

        @JvmStatic
        private fun nullOrEmpty(host: String?): Boolean {
            return (host == null) || (host.isEmpty())
        }

        @JvmStatic
        fun isInNet(host: String?, pattern: String?, mask: String?): Boolean {
            return if (nullOrEmpty(host) || nullOrEmpty(pattern) || nullOrEmpty(mask)) {
                false
            } else try {
                // Pattern, mask and host are each resolved, so names work as well as literals;
                // only UnknownHostException is turned into false.
                val patternBytes = InetAddress.getByName(pattern).address
                val maskBytes = InetAddress.getByName(mask).address
                val subnetPattern = SubnetPattern(patternBytes, maskBytes)
                val testBytes = InetAddress.getByName(host).address
                subnetPattern.isInMask(testBytes)
            } catch (e: UnknownHostException) {
                false
            }
        }

        @JvmStatic
        fun isPlainHostName(host: String?): Boolean {
            // A colon also disqualifies, so IPv6 literals and host:port strings do not count as
            // plain.
            return (host != null) && host.indexOf('.') == -1 && host.indexOf(':') == -1
        }

        @JvmStatic
        fun isResolvable(host: String?): Boolean {
            return if (nullOrEmpty(host)) {
                false
            } else try {
                InetAddress.getByName(host)
                true
            } catch (e: UnknownHostException) {
                false
            }
        }

        @JvmStatic
        fun localHostOrDomainIs(host: String, hostdom: String?): Boolean {
            return host == hostdom || hostdom != null && hostdom.startsWith("$host.")
        }

        @JvmStatic
        fun myIpAddress(): String {
            var ip: String? = null
            try {
                ip = InetAddress.getLocalHost().hostAddress
                // A 127 address is kept in ip, so it is still returned if no interface address
                // qualifies.
                if (!ip.startsWith("127")) {
                    return ip
                }
            } catch (e: UnknownHostException) {
                // ignore
            }
            try {
                for (intf in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (intf.isLoopback) {
                        continue
                    }
                    for (addr in Collections.list(intf.inetAddresses)) {
                        // The first non-loopback, non-link-local IPv4 address wins.
                        if (addr.isLinkLocalAddress || addr is Inet6Address) {
                            continue
                        }
                        ip = addr.hostAddress
                        return ip
                    }
                }
            } catch (e: SocketException) {
                //ignore
            }
            return if (ip != null) ip else ""
        }

        @JvmStatic
        fun shExpMatch(str: String?, shexp: String?): Boolean {
            // Dots are escaped before ? becomes ., so that new dot acts as a wildcard; "*.a.com"
            // becomes .*\.a\.com and must match the whole string.
            val replaced = shexp?.replace(".", "\\.")?.replace("?", ".")?.replace("*", ".*") ?: ""
            val regexp = Regex(replaced)
            // A null shexp compiles an empty regex but still returns false here.
            return str != null && shexp != null && regexp.matches(str)
        }
    }
}
