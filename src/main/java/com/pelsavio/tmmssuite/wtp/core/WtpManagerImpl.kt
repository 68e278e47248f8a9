/*
 * Implements WtpManager as a singleton. Its with-methods store configuration and return the same
 * object for chaining, and its start call publishes the context to Global. History, IM checks,
 * license checks and false-negative categories are forwarded to WtpHistoryImpl, WtpHelper and
 * FalseNegativePkgs.
 */
package com.pelsavio.tmmssuite.wtp.core

import android.content.Context
import com.pelsavio.android.base.util.Global
import com.pelsavio.tmmssuite.wtp.WtpManager
import com.pelsavio.tmmssuite.wtp.inter.IWtpHistoryManager
import com.pelsavio.tmmssuite.wtp.inter.WtpConfigInterface
import com.pelsavio.tmmssuite.wtp.setting.WtpConfigInfo
import com.pelsavio.tmmssuite.wtp.util.FalseNegativePkgs

/**
 * WTP common client interface for APP cases
 */
internal object WtpManagerImpl : WtpManager() {

    /**
     * Read when this object is first touched, so it throws if Global.appContext is still null at
     * that moment.
     */
    var context: Context = Global.appContext!!

    var mWtpConfigInterface : WtpConfigInterface? = null

    var mConfigInfo: WtpConfigInfo? = null

    var mImApps : MutableList<String>? = null

    var mGuid:String? = null

    override fun withWtpConfigInterface(wtpConfig: WtpConfigInterface): WtpManager {
        mWtpConfigInterface = wtpConfig
        return this
    }

    override fun withWtpCofingInfo(wtpConfig: WtpConfigInfo): WtpManager {
        mConfigInfo = wtpConfig
        return this
    }

    override fun withGuid(guid: String): WtpManager {
        mGuid = guid
        return this
    }

    override fun withImApps(apps: MutableList<String>): WtpManager {
        mImApps = apps
        return this
    }

    override fun getHistoryManager(): IWtpHistoryManager {
        return WtpHistoryImpl
    }

    override fun start(context: Context) {
        // The context is replaced before the config check, so a start call that throws still
        // leaves it changed.
        this.context = context
        if (null == mWtpConfigInterface)
            throw RuntimeException("Wtp Config is missing, please config it with api 'withWtpConfig'")
        Global.appContext = context
        Global.selfPkgName = context.packageName
    }

    override fun recordImChecked(pkgName: String, url: String) {
        WtpHelper.recordImChecked(pkgName, url)
    }

    override fun checkLicense(): Boolean {
        // Reads the interface that WtpHelper.init stored, not the mWtpConfigInterface set here.
        return WtpHelper.checkLicense()
    }

    override fun setupFnCategories(categories: Array<Int>) {
        FalseNegativePkgs.setupFnCategories(categories)
    }

    fun isIM(pkgName: String): Boolean {
        // Does an exact match against the list from withImApps, and returns false when no list was
        // given.
        return mImApps?.contains(pkgName) ?: false
    }
}
