/*
 * Manages URL history: read entries in a time window including purged ones, observe the
 * safe-surfing and parental-control lists as LiveData, record a checked URL with its result, and
 * purge or delete entries by id, by list or by age.
 */
package com.pelsavio.tmmssuite.wtp.inter

import androidx.lifecycle.LiveData
import com.pelsavio.tmmssuite.wtp.database.entity.WtpHistoryEntry
import com.pelsavio.tmmssuite.wtp.urlcheck.model.WtpUrlEntry

interface IWtpHistoryManager {
    fun getHistoryIncludePurgedBetween(leftTimeWindow: Long, rightTimeWindow: Long): MutableList<WtpHistoryEntry>

    fun getHistorySafeSurfing(): LiveData<MutableList<WtpHistoryEntry>>

    fun getHistoryParentalControl(): LiveData<MutableList<WtpHistoryEntry>>

    fun insertHistory(blockedUrl: String, pkgName: String, wtpEntry: WtpUrlEntry)

    fun purgeHistoryById(id: String)

    fun deleteHistoryBeforeDate(dateCreated: Long)

    fun purgeHistorySafeSurfing()

    fun purgeHistoryParentControl()
}
