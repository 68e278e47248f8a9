/*
 * Event with the same URL, protocol, package, category, score and hook fields as WtpHitCacheEvent,
 * plus padlockStatus. Its toString prints all seven fields in order, showing null for any absent
 * string.
 */
package com.pelsavio.tmmssuite.wtp.info

class WtpServerRatingEvent(val url: String?, val protocol: String?,
                                val fromPkg: String?, val category: Int, val score: Int, val hook: String?,
                                val padlockStatus: Int){

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("url: $url")
            .append(", protocol: $protocol")
            .append(", fromPkg: $fromPkg")
            .append(", category: $category")
            .append(", score: $score")
            .append(", hook: $hook")
            .append(", padlockStatus: $padlockStatus")
        return sb.toString()
    }
}
