/*
 * Carries a package name, URL and URL entry to EventBus subscribers. WtpHelper posts it with an
 * empty entry and needReport left false.
 */
package com.pelsavio.tmmssuite.wtp.info

import com.pelsavio.tmmssuite.wtp.urlcheck.model.WtpUrlEntry

class WtpCheckUrlEvent(val pkgName: String, val url: String, val entry: WtpUrlEntry, val needReport: Boolean=false){

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("pkgName: $pkgName").append(", url: $url")
            .append(", entry: [$entry]")
            .append(", needReport: [$needReport]")
        return sb.toString()
    }
}
