/*
 * Process-wide mutable state kept in one object: the app Context, identity strings, package lists,
 * a version map and a coroutine scope. Nothing here assigns them, so nullable fields stay null
 * until other code sets them.
 */
package com.pelsavio.android.base.util

import android.content.Context
import kotlinx.coroutines.CoroutineScope

object Global {
    @JvmStatic
    var deviceReboot = false
    @JvmStatic
    var appContext: Context? = null
    @JvmStatic
    var guid: String? = null
    @JvmStatic
    var hostName: String? = null
    @JvmStatic
    var email: String? = null
    @JvmStatic
    var selfPkgName: String? = null
    @JvmStatic
    var clpId: String? = null
    @JvmStatic
    val versionMap = HashMap<String, String>()
    @JvmStatic
    var fakeContextForFingerprint: Context? = null
    @JvmStatic
    var systemPkgList: List<String>? = null
    @JvmStatic
    var downloadPkgList: List<String>? = null
    @JvmStatic
    var appScope: CoroutineScope? = null
}
