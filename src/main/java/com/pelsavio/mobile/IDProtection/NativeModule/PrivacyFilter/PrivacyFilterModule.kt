/*
 * Bridges Wi-Fi, location and VPN state, VPN start and stop, a Wi-Fi safety scan, troubleshooting
 * log upload and a seven-day block history to React Native under the name PrivacyFilter. Each
 * bridged method that takes a Promise wraps its work in try/catch and settles it, rejecting with
 * the thrown error. getHistory first runs TMBSHitFeedback, which at most once per six hours counts
 * the last seven days of hits by timestamp and type, fetches an access token and posts the JSON,
 * purging the history through the DAO on success; it then aggregates history per site for display.
 * VPN start and stop also record the protection preference through AppState.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.PrivacyFilter

import android.content.Context
import android.content.Intent
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableArray
import com.google.gson.Gson
import com.pelsavio.android.base.util.Global
import com.pelsavio.mobile.IDProtection.MainActivity
import com.pelsavio.mobile.IDProtection.MainActivityEvent
import com.pelsavio.mobile.IDProtection.NativeModule.PrivacyFilter.utils.ServerInfo
import com.pelsavio.mobile.IDProtection.NativeModule.PrivacyFilter.utils.WifiStatusHelper
import com.pelsavio.mobile.IDProtection.NativeModule.application.AppKeys
import com.pelsavio.mobile.IDProtection.NativeModule.application.DataKey
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.helper.AppState
import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log
import com.pelsavio.mobile.IDProtection.NativeModule.utils.PreferenceHelper
import com.pelsavio.mobile.IDProtection.NativeModule.utils.SecureMeNativeHelper
import com.pelsavio.mobile.IDProtection.NativeModule.utils.Utils
import com.pelsavio.mobile.IDProtection.R
import com.pelsavio.tmmssuite.wtp.WtpManager
import com.pelsavio.tmmssuite.wtp.database.WtpDataBase
import com.pelsavio.tmmssuite.wtp.database.entity.WtpHistoryEntry
import com.pelsavio.tmmssuite.wtp.database.entity.WtpTMBSHistorySummary
import com.pelsavio.trendvpn.core.ContentShieldService
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Name of the SharedPreferences file holding the upload throttle timestamp; changing it loses the
 * stored time and allows an immediate upload.
 */
private const val PRIVACY_FILTER_PREFERENCE = "privay_filter_share_preference"
private const val kLastExecutionTimeTMBSHitFeedback = "kLastExecutionTimeTMBSHitFeedback"
/**
 * 86,400,000 ms; times 7 gives the 604,800,000 ms window used for both upload and display.
 */
private const val ONE_DAY_IN_MILLS = 24 * 60 * 60 * 1000L

class PrivacyFilterModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  /**
   * Used by getIsLocationTurnedOn and setProtectionPreference; the other paths use
   * Global.appContext instead.
   */
  private val context: ReactApplicationContext

  init {
    context = reactContext
  }

  ///////////////
  /// everything below was for privacy filter
  ///////////////

  private fun isWifiEnabled(): Boolean {
    val appContext = Global.appContext!!
    return WifiStatusHelper.isWiFiTurnedOn(appContext)
  }

  private fun isLocationEnabled(): Boolean {
    val appContext = Global.appContext!!
    return WifiStatusHelper.isLocationTurnedOn(appContext)
  }

  private fun startVpnActivity() {
    // start VPN
    Log.d(TAG, "Calling start()")
    val activity = getCurrentActivity()
    val requestIntent = Intent(activity, VpnActivity::class.java)
    requestIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    if (activity != null) {
      activity.startActivity(requestIntent)
      // The protection preference is recorded as on right after launching VpnActivity, before that
      // activity has started the VPN.
      updateSysVpnState(Global.appContext!!, true)
    }
  }

  private fun stopVpnService() {
    // stop VPN
    Log.d(TAG, "Calling _stopVpn()")
    val activity = getCurrentActivity()
    val stopServiceIntent = Intent(activity, ContentShieldService::class.java)
    // Same action value 0 that NetWorkStateReceiver.stopVpn sends; the preference is then recorded
    // as off.
    stopServiceIntent.putExtra(ContentShieldService.EXTRA_ACTION, 0)
    if (activity != null) {
      activity.startService(stopServiceIntent)
      updateSysVpnState(Global.appContext!!, false)
    }
  }

  /**
   * Uploads per-timestamp counts of hit types for the last seven days, at most once per six hours.
   * Any exception, such as an IOException from either request, a JSON error or a null credential,
   * propagates to the caller; from getBlockHistory that rejects the getHistory Promise before
   * history is read. Both requests run synchronously on the calling thread.
   */
  fun TMBSHitFeedback() {
    Log.d("[TMBS][hit] TMBSHitFeedback++")
    // check if run too frequently
    val appContext = Global.appContext!!
    val sharedPreferences =
            appContext.applicationContext.getSharedPreferences(
                    PRIVACY_FILTER_PREFERENCE,
                    Context.MODE_PRIVATE
            )
    val lastExecutionTimeTMBSHitFeedback =
            sharedPreferences.getLong(kLastExecutionTimeTMBSHitFeedback, 0L)
    val currentTime = System.currentTimeMillis()
    val timeIntervalBetweenRunsTMBSHitFeedback = 6 * 60 * 60 * 1000L
    // Six hours is 21,600,000 ms: a last run 5 hours ago (18,000,000 ms) skips, while the stored
    // default 0 always passes. A clock moved backwards gives a negative difference and also skips.
    if (currentTime - lastExecutionTimeTMBSHitFeedback < timeIntervalBetweenRunsTMBSHitFeedback) {
      Log.d("[TMBS][hit] between time < 6 hours, skip, TMBSHitFeedback--")
      return
    }
    // The time is saved before any upload work, so an empty or failed run still blocks the next
    // attempt for six hours.
    sharedPreferences.edit().apply {
      putLong(kLastExecutionTimeTMBSHitFeedback, currentTime)
      apply()
    }
    // fetch data from DB
    // get last 7 day
    val startTimestamp = System.currentTimeMillis() - 7 * ONE_DAY_IN_MILLS
    val endTimestamp = System.currentTimeMillis()
    val wtpHistoryList =
            WtpDataBase.getInstance(Global.appContext).dao.getHistoryNotIncludePurgedBetween(
                    startTimestamp,
                    endTimestamp
            )
    // create a map to store timestamp -> type count
    // Map<Long, Map<Int, Int>>
    val timestampGroupedTypeCounts = mutableMapOf<Long, MutableMap<Int, Int>>()
    // grouping hit data
    val size = wtpHistoryList.size
    Log.d("[TMBS][hit] wtpHistoryList count: $size")
    if (size == 0) {
      Log.d("[TMBS][hit] wtpHistoryList is empty, skip")
      return
    }
    // Example: entries (t1, type 2), (t1, type 2), (t1, type 5), (t2, type 2) give {t1: {2: 2, 5:
    // 1}, t2: {2: 1}}; merge stores 1 for a new type and adds 1 otherwise. Grouping uses the exact
    // dateCreated value, so only identical timestamps share a group.
    wtpHistoryList.forEach { item ->
      val timestamp = item.dateCreated
      val type = item.type
      // Get or create the inner map for this timestamp
      val innerMap = timestampGroupedTypeCounts.getOrPut(timestamp) { mutableMapOf() }
      // Update or initialize the count for this type
      innerMap.merge(type, 1) { oldCount, _ -> oldCount + 1 }
    }
    // Format data to json
    val result = mutableListOf<Map<String, Any>>()
    timestampGroupedTypeCounts.forEach { (timestamp, category) ->
      Log.d("[TMBS][hit] Timestamp: $timestamp")
      category.forEach { (type, count) ->
        Log.d("[TMBS][hit] Timestamp: $timestamp  mType: $type, Count: $count")
      }
      result.add(mutableMapOf("hit_summary" to category, "timestamp" to timestamp.toString()))
    }
    result.forEach { item -> Log.d("[TMBS][hit] item =$item") }
    // Convert the data to JSON string
    val data = mapOf("hit_info" to result)
    // With the example above Gson produces
    // {"hit_info":[{"hit_summary":{"2":2,"5":1},"timestamp":"t1"},…]}; Gson writes the integer map
    // keys as JSON strings and the timestamp is sent as text.
    val jsonString = Gson().toJson(data)
    Log.d("[TMBS][hit]: jsonString=$jsonString")
    // Send request
    val username = ServerInfo.getInfo("beta", "username")
    val password = ServerInfo.getInfo("beta", "password")
    // Both credentials must be non-null or the !! throws NullPointerException; an empty token from
    // a failed request ends the run without uploading.
    val accessToken = getAccessToken(username!!, password!!)
    // handle error here,
    if (accessToken.isEmpty()) {
      Log.e("[TMBS][hit] error: accessToken is empty")
      return
    }
    // start data upload
    uploadJsonWithOkHttp(jsonString, accessToken)
    return
  }

  /**
   * Copies only the top-level keys; nested values stay org.json objects, and the call throws
   * JSONException when the body is not a JSON object.
   */
  fun convertResponseBodyToMap(responseBody: String): Map<String, Any> {
    val jsonObject = JSONObject(responseBody)
    val map = mutableMapOf<String, Any>()

    // Iterate through the keys of the JSON object to populate the map
    val keys = jsonObject.keys()
    while (keys.hasNext()) {
      val key = keys.next()
      val value = jsonObject.get(key)
      map[key] = value
    }
    return map
  }

  /**
   * Groups entries by url, keeping the pkgName of the first entry for each url and counting all of
   * them. Example: a.com from X, a.com from Y and b.com give a.com with X and count 2, then b.com
   * with count 1, in first-seen order because mutableMapOf keeps insertion order.
   */
  fun createSummaryList(myList: List<WtpHistoryEntry>): List<WtpTMBSHistorySummary> {
    // Create a map to store temporary counts
    // key: site
    // value: object owner, tmbs_category, count
    val countMap = mutableMapOf<String, WtpTMBSHistorySummary>()

    // Aggregate counts
    for (entry in myList) {
      val site = entry.url
      val pkg = entry.pkgName
      val existingSummary = countMap[site]

      if (existingSummary == null) {
        // If the site is not in the map, create a new summary
        // Initialize with count 1
        val newSummary = WtpTMBSHistorySummary(site, pkg, 1)
        countMap[site!!] = newSummary
      } else {
        // If the site is already in the map, increment the count
        existingSummary.count += 1
      }
    }
    return countMap.values.toList()
  }

  /**
   * Posts {"username":…,"password":…} as JSON to the TMCURL string resource plus the token path
   * and returns the access_token field of a successful response, or an empty string for any
   * non-2xx code. Network errors throw instead of returning empty.
   */
  fun getAccessToken(username: String, password: String): String {
    Log.d("[TMBS][hit] getAccessToken++")
    val json = mapOf("username" to username, "password" to password)
    val client = OkHttpClient()
    val MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
    // Convert map to JSON string using Kotlinx Serialization
    val jsonString = Json.encodeToString(json)
    val requestBody = jsonString.toRequestBody(MEDIA_TYPE)
    val contentLength = requestBody.contentLength()
    val appContext = Global.appContext!!
    val pamsapiURL =
            appContext.applicationContext.getString(R.string.TMCURL) + "/facade_api/v2/auth/access_token"
    val request =
            Request.Builder()
                    .url(pamsapiURL)
                    .header("Content-Length", contentLength.toString())
                    .post(requestBody)
                    .build()
    // fetch token
    client.newCall(request).execute().use { response ->
      if (response.isSuccessful) {
        // Handle successful response
        Log.d("[TMBS][hit] getAccessToken Success. Response Code: ${response.code}")
        val responseBodyString = response.body?.string()
        val responseMap = convertResponseBodyToMap(responseBodyString!!)
        val accessToken = responseMap["access_token"].toString()
        Log.e(TAG, "[TMBS][hit] getAccessToken accessToken ok")
        return accessToken
      } else {
        Log.e("[TMBS][hit] getAccessToken Error: ${response.code}")
        // Handle error response
      }
    }
    // Return "" if fail to get accessToken
    return ""
  }

  /**
   * Posts the hit JSON with the bearer token and client headers; only a 2xx response purges the
   * history, so a failed upload leaves the records for a later run, which the six-hour throttle
   * delays.
   */
  fun uploadJsonWithOkHttp(jsonString: String, accessToken: String) {
    Log.d("[TMBS][hit] uploadJsonWithOkHttp++")
    val client = OkHttpClient()
    val appContext = Global.appContext!!
    val url = appContext.applicationContext.getString(R.string.TMCURL) + "/facade_api/v2/pps/hit_rule"
    val MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
    val requestBody = jsonString.toRequestBody(MEDIA_TYPE)
    val contentLength = requestBody.contentLength()
    // User id and version come through the DataKey-based Global of the application package, not
    // the Global imported for appContext; both must be non-null for the header calls below.
    val appContextKey: DataKey<Context> = AppKeys.KeyAppContext
    val userToken: String? =
            PreferenceHelper.getInstance(
                    com.pelsavio.mobile.IDProtection.NativeModule.application.Global.get(appContextKey)
            ).uid()
    val app_version: String? =
            Utils.getAppVersionName(
                    com.pelsavio.mobile.IDProtection.NativeModule.application.Global.get(appContextKey)
            )
    val request: Request =
            Request.Builder()
                    .url(url)
                    .header("Content-Type", "application/json")
                    .header("X-MessageChatPlatform", "mobile_android")
                    .header("X-MessageChatUserId", userToken!!)
                    .header("MessageHook", "X-mobile_android_phone")
                    .header("X-MessageOS", "android")
                    .header("X-MessageChatPlatformVersion", app_version!!)
                    .header("Authorization", "Bearer $accessToken")
                    .header("Content-Length", contentLength.toString())
                    .post(requestBody)
                    .build()
    client.newCall(request).execute().use { response ->
      if (response.isSuccessful) {
        Log.d(
                "[TMBS][hit] uploadJsonWithOkHttp response Success: Response Code: ${response.code}"
        )
        val body = response.body
        // Reading the body consumes it; it is read here only for the log.
        Log.d("[TMBS][hit] uploadJsonWithOkHttp Response: ${body?.string()}")
        // Remove data to reset data
        val dao = WtpDataBase.getInstance(Global.appContext).dao
        dao.purgeHistoryAllSS()
      } else {
        val body = response.body
        Log.d("[TMBS][hit] uploadJsonWithOkHttp response NG, Response: ${body?.string()}")
        Log.d("[TMBS][hit] uploadJsonWithOkHttp response code: ${response.code}")
      }
    }
  }

  /**
   * Runs the throttled upload first, so this call can block on two network requests, then reads
   * seven days of history through the include-purged query, unlike the not-include-purged DAO
   * query the upload reads.
   */
  private fun getBlockHistory(): WritableArray? {
    Log.d(TAG, "Calling getBlockHistory()")
    // call batch upload
    TMBSHitFeedback()

    // get last 7 day here
    val startTimestamp = System.currentTimeMillis() - 7 * ONE_DAY_IN_MILLS
    val endTimestamp = System.currentTimeMillis()
    val wtpHistoryList =
            WtpManager.getInstance()
                    .getHistoryManager()
                    .getHistoryIncludePurgedBetween(
                            startTimestamp,
                            endTimestamp
                    )

    // Log for debug
    Log.d(TAG, "[TMBS][History] getHistory: $wtpHistoryList")
    // generate summary list to display
    val summaryList = createSummaryList(wtpHistoryList)
    // Log for debug
    Log.e(TAG, "[TMBS][History] summaryList: count =" + summaryList.size)
    for (item in summaryList) {
      Log.d(
              TAG,
              "[TMBS][History] summaryList: " +
                      item.owner +
                      ", " +
                      item.tmbs_category +
                      ", " +
                      item.count
      )
    }
    // Convert the list to a WritableArray for React Native
    val writableArray = Arguments.createArray()
    // Each element is {tmbs_category, owner, count}; the array keeps createSummaryList order.
    for (item in summaryList) {
      val writableMap = Arguments.createMap()
      writableMap.putString("tmbs_category", item.tmbs_category)
      writableMap.putString("owner", item.owner)
      writableMap.putInt("count", item.count)
      writableArray.pushMap(writableMap)
    }
    return writableArray
  }

  ///////////////
  /// react native bridges
  ///////////////

  override fun getName() = "PrivacyFilter"

  /**
   * Starts the Wi-Fi checking service, asks for a manual check, then blocks the calling thread for
   * a fixed 3000 ms and reports whatever getLastWiFiResult holds at that point.
   */
  @ReactMethod
  fun getWiFiScanResult(promise: Promise) {
    Log.d(TAG, "Calling getWiFiScanResult()")
    try {
      val appContext = Global.appContext!!
      val nativeHelper = SecureMeNativeHelper.getInstance(appContext)

      SecureMeNativeHelper.startWiFiCheckingServiceAndShared()
      nativeHelper!!.doWiFiCheckingManually()

      // wait until wifi check result come back
      Thread.sleep(3000)
      val wifiScanResult = SecureMeNativeHelper.getLastWiFiResult()
      var unsafeCount = 0
      // unsafeCount only picks the log line: isWiFiEncrypted 1 adds nothing, 0 adds two and any
      // other value adds one, and an SSL strip adds one more.
      if (wifiScanResult.isSSLStrip) unsafeCount++
      if (wifiScanResult.isWiFiEncrypted != 1) unsafeCount++
      if (wifiScanResult.isWiFiEncrypted == 0) unsafeCount++

      if (unsafeCount > 0) {
        Log.e(TAG, "getWiFiScanResult(): Wifi RISKY")
      } else {
        Log.e(TAG, "getWiFiScanResult(): Wifi SAFE")
      }
      Log.d(TAG, "Wifi check result: ${wifiScanResult}")

      // convert native data to WritableMap for updated React Native
      val WiFiScanResult = Arguments.createMap()
      WiFiScanResult.putString("ssid", wifiScanResult.ssid)
      WiFiScanResult.putString("bssid", wifiScanResult.bssid)
      // isWiFiEncrypted 0 sets both isPasswordless and isWeakPassword; only 1 clears both.
      WiFiScanResult.putBoolean("isPasswordless", wifiScanResult.isWiFiEncrypted == 0)
      WiFiScanResult.putBoolean("isWeakPassword", wifiScanResult.isWiFiEncrypted != 1)
      WiFiScanResult.putBoolean("isSSLStrip", wifiScanResult.isSSLStrip)

      promise.resolve(WiFiScanResult)
    } catch (e: Throwable) {
      Log.d(TAG, "getWiFiScanResult Error")
      promise.reject(e)
    }
  }

  @ReactMethod
  fun sendTroubleshootingLogs(promise: Promise) {
    Log.d(TAG, "Calling sendTroubleshootingLogs()")
    try {
      val appContext = Global.appContext!!
      val nativeHelper = SecureMeNativeHelper.getInstance(appContext)
      val id = nativeHelper!!.doAutoFeedBackManually()

      val map = Arguments.createMap()
      map.putString("id", id)
      promise.resolve(map)
    } catch (e: Throwable) {
      Log.d(TAG, "sendTroubleshootingLogs Error")
      promise.reject(e)
    }
  }

  @ReactMethod
  fun getIsLocationTurnedOn(promise: Promise) {
    try {
      val isTurnedOn: Boolean = MainActivity.getIsLocationTurnedOn(context)
      promise.resolve(isTurnedOn)
    } catch (e: Throwable) {
      val errorMessage = e.message
      Log.e(TAG, "getIsLocationTurnedOn() error: $errorMessage")
      // Rejects with a fixed code and the message text rather than the Throwable, unlike the other
      // methods here.
      promise.reject("getIsLocationTurnedOn() error", errorMessage)
    }
  }

  /**
   * Has no Promise; it only posts MainActivityEvent(1) on the default EventBus, so JS learns the
   * outcome by querying getIsLocationTurnedOn afterwards.
   */
  @ReactMethod
  fun requestTurnOnLocation() {
    EventBus.getDefault().post(MainActivityEvent(1))
  }

  @ReactMethod
  fun getIsWiFiTurnedOn(promise: Promise) {
    Log.d(TAG, "[WiFi] Calling getIsWiFiTurnedOn()")
    try {
      val isTurnedOn: Boolean = isWifiEnabled()
      promise.resolve(isTurnedOn)
    } catch (e: Throwable) {
      Log.d(TAG, "getIsWiFiTurnedOn Error")
      promise.reject(e)
    }
  }

  /**
   * getSysVpnState turns detection errors into false, so JS gets false rather than a rejection
   * when detection fails.
   */
  @ReactMethod
  fun getIsVPNTurnedOn(promise: Promise) {
    Log.i(TAG, "Calling getIsVPNTurnedOn()")
    try {
      val isVPNTurnedOn: Boolean = getSysVpnState()
      Log.i(TAG, "isVPNTurnedOn = $isVPNTurnedOn")
      promise.resolve(isVPNTurnedOn)
    } catch (e: Throwable) {
      Log.e(TAG, "getIsVPNTurnedOn Error")
      promise.reject(e)
    }
  }

  /**
   * Resolves true once the launch code returns; the VPN itself is started later by VpnActivity.
   */
  @ReactMethod
  fun startVPN(promise: Promise) {
    Log.i(TAG, "Calling startVPN()")
    try {
      startVpnActivity()
      promise.resolve(true)
    } catch (e: Throwable) {
      Log.e(TAG, "startVPN Error")
      promise.reject(e)
    }
  }

  @ReactMethod
  fun stopVPN(promise: Promise) {
    Log.i(TAG, "Calling stopVPN()")
    try {
      stopVpnService()
      promise.resolve(true)
    } catch (e: Throwable) {
      Log.e(TAG, "stopVPN Error")
      promise.reject(e)
    }
  }

  @ReactMethod
  fun getHistory(promise: Promise) {
    Log.i(TAG, "Calling getHistory()")
    try {
      promise.resolve(getBlockHistory())
    } catch (e: Throwable) {
      Log.e(TAG, "getHistory Error" + e.localizedMessage)
      promise.reject(e)
    }
  }

  @ReactMethod
  fun setProtectionPreference(enabled: Boolean) {
    AppState.setProtectionPreference(context, enabled)
  }

  /**
   * The flag lives in the companion, so it is shared by all module instances in the process and
   * stays true until resetAppLaunchedByWifiNotificationFlag clears it.
   */
  @ReactMethod
  fun getIsAppLaunchedByWifiNotification(promise: Promise) {
    Log.d(TAG, "Calling getIsAppLaunchedByWifiNotification()")
    try {
      val result = wifiScreenFromNotification
      Log.d(TAG, "isLaunchedByNotification = ${result}")
      promise.resolve(result)
    } catch (e: Throwable) {
      Log.d(TAG, "getIsAppLaunchedByWifiNotification Error")
      promise.reject(e)
    }
  }

  @ReactMethod
  fun resetAppLaunchedByWifiNotificationFlag() {
    Log.d(TAG, "Calling resetAppLaunchedByWifiNotificationFlag()")
    try {
      setWifiScreenFromNotification(false)
    } catch (e: Throwable) {
      Log.d(TAG, "resetAppLaunchedByWifiNotificationFlag Error: ${e.message}")
    }
  }

  companion object {
    private val TAG = "[IDP][Wifi][PrivacyFilter]"

    fun getSysVpnState(): Boolean {
      var isVPNTurnedOn: Boolean
      try {
        isVPNTurnedOn = Utils.getSysVpnState()
        Log.d(TAG, "detectVPNStatus(): isVPNTurnedOn = $isVPNTurnedOn")
      } catch (t: Throwable) {
        isVPNTurnedOn = false
        Log.d(TAG, "detectVPNStatus(): Error")
      }
      return isVPNTurnedOn
    }

    /**
     * Only writes the protection preference through AppState; it does not query or change the VPN
     * itself.
     */
    fun updateSysVpnState(context: Context, isProtectionTurnedOn: Boolean) {
      AppState.setProtectionPreference(context, isProtectionTurnedOn)
    }

    private var wifiScreenFromNotification: Boolean = false

    fun setWifiScreenFromNotification(result: Boolean) {
      wifiScreenFromNotification = result
      Log.d(TAG, "wifiScreenFromNotification = $wifiScreenFromNotification")
    }

    /**
     * Restarts the VPN with the same configuration VpnActivity uses, from any Context and without
     * opening an Activity; the result is only logged.
     */
    fun startVpnBackground(context: Context) {
      Log.i(TAG, "Enter startVpnBackground()")
      val result = VpnActivity.getConfiguredVpnInstance().restartVPNUnSafe(context)
      Log.d(TAG, "startVpnBackground() result $result")
    }

  }
}
