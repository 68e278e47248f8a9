package com.pelsavio.tmmssuite.wtp.inter

import com.pelsavio.tmmssuite.wtp.urlcheck.model.WtpUrlEntry

/**
 * WTP APIs for external usage.
 */
interface IWtpChecker {
    /**
     * Check the url and return its result entry.
     *
     * @param saveRet2Sd Write to cache if possible
     */
    fun checkUrl(
        url: String,
        saveRet2Sd: Boolean,
        timeOut: Int,
        bCheckCache: Boolean,
        bCheckWrs: Boolean,
        port: Int,
        bFilterUntested: Boolean,
        protocol: String,
        pkgName: String,
        isFromFeedback: Boolean
    ): WtpUrlEntry

    /**
     * Check whether the url is needed to be blocked.
     *
     * @return true means block, otherwise it is safe or untested.
     */
    @Deprecated("Just for chrome history and internal")
    fun checkUrlBlock(
        pkgName: String,
        url: String,
        protocol: String,
        padlockStatus: Int = 10,
        notificationKey: String = ""
    ): Boolean

    /**
     * Check whether IM scheme url needs to block.
     *
     * @param pkgName package name of IM app.
     * @param url IM scheme url, like telegram://
     *
     * @return true if need to block.
     */
    @Deprecated("Just for IM such as Message")
    fun checkIMUrlBlock(pkgName: String, url: String): Boolean

    /**
     * Check the url asynchronously.
     */
    @Deprecated("Just for Browser")
    fun checkUrlAsync(
        pkgName: String,
        url: String,
        protocol: String,
        padlockStatus: Int = 10
    )

    /**
     * Check whether notification url needs to check and block or warning.
     */
    @Deprecated("Just for notification scan")
    fun checkUrlAsyncForNotification(
        notificationKey: String,
        pkgName: String,
        url: String,
        protocol: String,
        padlockStatus: Int = 10
    )
}
