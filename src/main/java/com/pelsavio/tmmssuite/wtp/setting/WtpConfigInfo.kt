/*
 * Groups protocol settings; only protocol and protocolKey can be reassigned.
 */
package com.pelsavio.tmmssuite.wtp.setting

data class WtpConfigInfo(
    var protocol: String?,
    var protocolKey: CharArray?,
    val license: String?,
    val vendor: String?,
    val rsPort: Int?
)
