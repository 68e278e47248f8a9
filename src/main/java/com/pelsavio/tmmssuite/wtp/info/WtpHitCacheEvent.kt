/*
 * Event describing a URL with its protocol, source package, category, score and hook. Its toString
 * lists every field, printing null for any missing string.
 */
package com.pelsavio.tmmssuite.wtp.info

class WtpHitCacheEvent(val url: String?, val protocol: String?,
                            val fromPkg: String?, val category: Int, val score: Int, val hook: String?){
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("url: $url")
            .append(", protocol: $protocol")
            .append(", fromPkg: $fromPkg")
            .append(", category: $category")
            .append(", score: $score")
            .append(", hook: $hook")
        return sb.toString()
    }

}
