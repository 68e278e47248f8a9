/*
 * Manages black and white list entries separated by a type value: observe them or read them
 * directly, insert, update or delete entries, and test whether a URL is listed.
 */
package com.pelsavio.tmmssuite.wtp.inter

import androidx.lifecycle.LiveData
import com.pelsavio.tmmssuite.wtp.database.entity.WtpBWEntry

interface IWtpBlackWhiteListManager {
    fun getBWAll(type: Int): LiveData<MutableList<WtpBWEntry>>
    fun getBWAllSync(type: Int): MutableList<WtpBWEntry>
    fun insertBWItem(url: String, name: String, type: Int)
    fun deleteBWById(id: String, type: Int)
    fun deleteBWAll(type: Int)
    fun updateBWById(id: String, type: Int, url: String, name: String)
    fun urlExistInBWList(bwList: MutableList<WtpBWEntry>, url: String): Boolean
}
