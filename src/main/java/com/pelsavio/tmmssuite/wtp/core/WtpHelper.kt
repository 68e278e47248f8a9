/*
 * Holds process-wide WTP state that init sets. It answers license and server requests by
 * delegating to the stored config interface, and answers IM-check requests by posting on the
 * default EventBus.
 */
package com.pelsavio.tmmssuite.wtp.core

import android.content.Context
import com.pelsavio.tmmssuite.wtp.info.WtpCheckUrlEvent
import com.pelsavio.tmmssuite.wtp.inter.WtpConfigInterface
import com.pelsavio.tmmssuite.wtp.urlcheck.model.WtpUrlEntry
import org.greenrobot.eventbus.EventBus

object WtpHelper {

    private const val TAG = "WtpHelper"

    private var sXTMUFINFO_DEFAULT = ""

    private var sXTMUFINFO_COM_DEFAULT = ""

    private var sXTMUFINFO_COM_CLP = ""

    private var sConfigInterface : WtpConfigInterface? = null

    var context: Context? = null
        private set

    fun init(appContext: Context, configInterface: WtpConfigInterface?, guid: String?=null) {
        context = appContext.applicationContext
        sConfigInterface = configInterface
    }

    //Check license: treated as licensed when no config interface is set
    fun checkLicense(): Boolean{
        return sConfigInterface?.checkLicense() ?: true
    }

    fun getServer(bUseForBrowser: Boolean): String {
        // Returns an empty string when init has not stored a config interface.
        return if (sConfigInterface != null) sConfigInterface!!.getServer(bUseForBrowser) else ""
    }

    fun recordImChecked(pkgName: String?, url: String?){
        // Posts a WtpCheckUrlEvent with an empty entry. A null package name or URL throws at the
        // !! before anything is posted.
        EventBus.getDefault().post(WtpCheckUrlEvent(pkgName!!, url!!, WtpUrlEntry.getEmpty()))
    }



}
