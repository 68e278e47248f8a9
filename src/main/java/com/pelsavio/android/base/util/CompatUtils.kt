/*
 * Stateless helpers: millisecond interval constants, dp/px conversion from the display's
 * densityDpi, a check for other running processes, device matching against Build fields, and a
 * close that swallows failures. Each function reads only its arguments, the Context or Build, so
 * they can be called in any order.
 */
package com.pelsavio.android.base.util

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import java.io.Closeable

object CompatUtils {
    @JvmStatic
    val SECOND_INTERVAL = 1000L
    @JvmStatic
    val MINUTE_INTERVAL = 60 * SECOND_INTERVAL
    @JvmStatic
    val HOUR_INTERVAL = 60 * MINUTE_INTERVAL
    /**
     * The intervals chain from 1000 ms, so DAY_INTERVAL is 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    @JvmStatic
    val DAY_INTERVAL = 24 * HOUR_INTERVAL
    @JvmStatic
    private val PROCESS_PREFIX_TREND = "com.pelsavio"
    @JvmStatic
    private val PROCESS_PREFIX_TREND_VPN = "com.tm.vpn"

    @JvmStatic
    fun dp2px(dpValue: Float, context: Context): Float {
        val dm: DisplayMetrics = context.getResources().getDisplayMetrics()
        // The scale is densityDpi over DENSITY_DEFAULT (160), so at 480 dpi 10 dp gives 10 * 3 =
        // 30 px.
        return dpValue * (dm.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    @JvmStatic
    fun px2dp(pxValue: Float, context: Context): Float {
        val dm: DisplayMetrics = context.getResources().getDisplayMetrics()
        // This is the inverse of dp2px: at 480 dpi, 30 px gives 30 / 3 = 10 dp.
        return pxValue / (dm.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }


    @JvmStatic
    fun isRunningAPIWorkable(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes = am.runningAppProcesses
        if (processes == null) return false

        // Returns true at the first process whose name starts with neither prefix. A null list, or
        // a list of only prefixed processes, gives false.
        for (info in processes) {
            val proName = info.processName
            if (proName.startsWith(PROCESS_PREFIX_TREND)) continue // is self
            if (proName.startsWith(PROCESS_PREFIX_TREND_VPN)) continue// is VB
            return true
        }

        return false
    }


    @JvmStatic
    fun isAndroidO(): Boolean {
        return true
    }


    @JvmStatic
    fun getNoneNullString(str: String?): String {
        return str ?: ""
    }

    @JvmStatic
    fun isSpecialDevice(manufacture: String, model: String?): Boolean {
        val deviceManufacture = Build.MANUFACTURER // 手机制造商
        val deviceModel = Build.MODEL // 手机型号
        Log.d("$deviceManufacture , $deviceModel")

        if (!TextUtils.isEmpty(deviceManufacture)) {
            if (!TextUtils.isEmpty(manufacture)) {
                if (!deviceManufacture.equals(manufacture, ignoreCase = true)) {
                    return false
                }
            }
        }

        if (!TextUtils.isEmpty(deviceModel)) {
            if (!TextUtils.isEmpty(model)) {
                return deviceModel.startsWith(model!!)
            }
        }
        return true
    }

    @JvmStatic
    fun tryClose(closeable: Closeable?) {
        // A null closeable does nothing, and any exception from close is printed and swallowed.
        try {
            closeable?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
