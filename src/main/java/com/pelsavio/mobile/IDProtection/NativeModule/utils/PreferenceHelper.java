/*
 * Process-wide singleton over the private NETWORK_PREF shared preferences. It stores the last
 * Wi-Fi detection result, the last successful update time and three Wi-Fi post strings.
 * getInstance creates the instance from the application context on the first call and returns the
 * same one afterwards. Each getter returns an empty string or 0 when nothing has been saved, and
 * uid returns the SHA-1 hex device id from GUIDGenerate.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    private static final String TAG = "PreferenceHelper";
    public final static String NETWORK_PREF = "NETWORK_PREF";
    public final static String LAST_WIFI_DETECT_RESULT = "LastWiFiDetectResult";
    public final static String LAST_UPDATE_SUCCESS_TIME = "last_update_success_time";
    public final static String WIFI_POST_UID = "wifi_post_uid";
    public final static String WIFI_POSTED_LIST = "wifi_posted_list";
    public final static String WIFI_TEMP_SAVE_POST_LIST = "wifi_temp_save_post_list";
    /**
     * This handle is loaded once in the constructor, and every getter and setter goes through it.
     */
    private SharedPreferences prefs = null;

    private static PreferenceHelper mInstance;
    private static Context context;

    private PreferenceHelper(Context context) {
        prefs = context.getSharedPreferences(NETWORK_PREF, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceHelper getInstance(Context context)
    {
        if (mInstance == null) {
            // The application context is stored, so the singleton does not hold an activity or
            // service; the context passed on later calls is ignored.
            mInstance = new PreferenceHelper(context.getApplicationContext());
            PreferenceHelper.context = context.getApplicationContext();
        }
        return mInstance;
    }

    public synchronized String getLastWiFiDetectionResult() {
        return prefs.getString(LAST_WIFI_DETECT_RESULT, "");
    }

    public long getLastWiFiUpdateTime() {
        return prefs.getLong(LAST_UPDATE_SUCCESS_TIME, 0);
    }

    public String getWiFiPostUID() {
        return prefs.getString(WIFI_POST_UID, "");
    }

    public String getWiFiPostedList() {
        return prefs.getString(WIFI_POSTED_LIST, "");
    }

    public String getWiFiTempSavePostList() {
        return prefs.getString(WIFI_TEMP_SAVE_POST_LIST, "");
    }

    public synchronized void setLastWiFiDetectionResult(String str) {
        // commit writes synchronously on the calling thread, so the value is stored when this
        // method returns.
        prefs.edit().putString(LAST_WIFI_DETECT_RESULT, str).commit();
    }

    public void setLastWiFiUpdateTime(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(LAST_UPDATE_SUCCESS_TIME, time);
        editor.commit();
    }

    public void setWiFiPostUID(String uid) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(WIFI_POST_UID, uid);
        editor.commit();
    }

    public void setWiFiPostedList(String str) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(WIFI_POSTED_LIST, str);
        editor.commit();
    }

    public void setWiFiTempSavePostList(String str) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(WIFI_TEMP_SAVE_POST_LIST, str);
        editor.commit();
    }

    public synchronized String uid() {
        // The id is generated and cached by GUIDGenerate, so repeated calls return the same hash
        // while the id stored in LICENSE_SHARED stays the same.
        return GUIDGenerate.guidGenerate(this.context.getApplicationContext());
    }
}
