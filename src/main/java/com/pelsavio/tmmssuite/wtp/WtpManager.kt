package com.pelsavio.tmmssuite.wtp

import android.content.Context
import com.pelsavio.tmmssuite.wtp.core.WtpManagerImpl
import com.pelsavio.tmmssuite.wtp.inter.IWtpHistoryManager
import com.pelsavio.tmmssuite.wtp.inter.WtpConfigInterface
import com.pelsavio.tmmssuite.wtp.setting.WtpConfigInfo

/**
 * WTP common client interface for APP cases
 */

abstract class WtpManager {

    companion object {

        @JvmStatic
        fun getInstance(): WtpManager {
            // Always returns the one WtpManagerImpl object, so configuration set by any caller is
            // shared by all callers.
            return WtpManagerImpl
        }
    }

    /**
     * The with* setters store the value and return this same manager, so calls can be chained
     * before start.
     */
    abstract fun withWtpConfigInterface(wtpConfig: WtpConfigInterface): WtpManager

    abstract fun withWtpCofingInfo(wtpConfig: WtpConfigInfo): WtpManager

    abstract fun withGuid(guid:String): WtpManager

    /**
     * IM Engine registration for WTP
     */
    abstract fun withImApps(apps: MutableList<String>): WtpManager

    /**
     * WTP start logic
     */
    abstract fun start(context: Context)

    /**
     * Log & History manager for WTP
     */
    abstract fun getHistoryManager(): IWtpHistoryManager

    abstract fun recordImChecked(pkgName: String, url: String)


    abstract fun checkLicense(): Boolean

    /**
     * Set up categories for FalseNegativePkgs
     */
    abstract fun setupFnCategories(categories: Array<Int>)
}
