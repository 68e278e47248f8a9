/*
 * Exposes WTP history as an IWtpHistoryManager by forwarding each call unchanged to a single
 * WtpRepository. Safe-surfing and parental-control histories are read and purged through separate
 * repository calls.
 */
package com.pelsavio.tmmssuite.wtp.core

import androidx.lifecycle.LiveData
import com.pelsavio.tmmssuite.wtp.client.WtpInjector
import com.pelsavio.tmmssuite.wtp.database.WtpRepository
import com.pelsavio.tmmssuite.wtp.database.entity.WtpHistoryEntry
import com.pelsavio.tmmssuite.wtp.inter.IWtpHistoryManager
import com.pelsavio.tmmssuite.wtp.urlcheck.model.WtpUrlEntry

object WtpHistoryImpl : IWtpHistoryManager{

    /**
     * Built once, on first access to this object, from whatever WtpManagerImpl.context holds at
     * that moment. A later start call with another context does not rebuild it, and touching this
     * object also initializes WtpManagerImpl.
     */
    private val mRepository: WtpRepository = WtpInjector.provideRepository(WtpManagerImpl.context)

    override fun getHistorySafeSurfing(): LiveData<MutableList<WtpHistoryEntry>> {
        return mRepository.getHistorySS()
    }

    override fun deleteHistoryBeforeDate(dateCreated: Long) {
        mRepository.deleteHistoryBeforeDate(dateCreated)
    }

    override fun getHistoryParentalControl(): LiveData<MutableList<WtpHistoryEntry>> {
        return mRepository.getHistoryPC()
    }

    override fun insertHistory(blockedUrl: String, pkgName: String, wtpEntry: WtpUrlEntry) {
        mRepository.insertHistory(blockedUrl, pkgName, wtpEntry)
    }

    /**
     * Unlike the getters above, this returns a plain list rather than LiveData, so the result is
     * read at call time.
     */
    override fun getHistoryIncludePurgedBetween(leftTimeWindow: Long, rightTimeWindow: Long): MutableList<WtpHistoryEntry> {
        return mRepository.getHistoryIncludePurgedBetween(leftTimeWindow, rightTimeWindow)
    }

    override fun purgeHistoryById(id: String) {
        mRepository.purgeHistoryById(id)
    }

    override fun purgeHistorySafeSurfing() {
        mRepository.purgeHistorySS()
    }

    override fun purgeHistoryParentControl() {
        mRepository.purgeHistoryPC()
    }
}
