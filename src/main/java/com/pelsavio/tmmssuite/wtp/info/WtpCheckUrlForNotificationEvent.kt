/*
 * Event pairing a URL check with a notification key. Its toString prints the package, URL and
 * entry but leaves the key out.
 */
package com.pelsavio.tmmssuite.wtp.info

import com.pelsavio.tmmssuite.wtp.urlcheck.model.WtpUrlEntry

class WtpCheckUrlForNotificationEvent(val notificationKey: String, val pkgName: String, val url: String, val entry: WtpUrlEntry){
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("pkgName: $pkgName, url: $url")
            .append(", entry: [$entry]")
        return sb.toString()
    }
}
