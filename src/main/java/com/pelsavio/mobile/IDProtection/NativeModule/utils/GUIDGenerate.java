/*
 * Produces a per-install device identifier and caches it in private shared preferences, so later
 * calls return the same value. getIMEI first reads the cached value from LICENSE_SHARED. On a miss
 * it takes the system Android ID, falls back to a random number when that ID is empty or on the
 * ignore list, and persists the result through setIMEI. guidGenerate hashes that value to SHA-1
 * hex through HashUtil. getAndroidId keeps its own separate cache in DEVICE_PROP and shares no
 * storage with getIMEI.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Random;

public class GUIDGenerate {
    private static final String TAG = "[IDP][GUIDGenerate]";
    public static final String LICENSE_SHARED = "LICENSE_SHARED";
    public static final String KEY_IMEI_VALUE = "KEY_IMEI_VALUE";
    public final static String DEVICE_PROP = "DEVICE_PROP";
    public final static String ANDROID_ID = "ANDROID_ID";
    public static final String DEFAULT_VALUE = "N/A";

    public static String getAndroidId(Context context) {
        // The first non-empty ID is cached, so later calls return the stored value even if the
        // system value changes; an empty stored string counts as a miss and triggers a fresh read.
        SharedPreferences pref = context.getSharedPreferences(DEVICE_PROP, Context.MODE_PRIVATE);
        String android_id = pref.getString(GUIDGenerate.ANDROID_ID, "");
        if (TextUtils.isEmpty(android_id)) {
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(GUIDGenerate.ANDROID_ID, android_id);
            // apply writes in the background, so the value is visible in memory at once but may
            // not yet be on disk.
            editor.apply();
        }

        Log.i(TAG, "Android Id: " + android_id);
        return android_id;
    }

    public static String getIMEI(Context context) {
        SharedPreferences pref = context.getSharedPreferences(GUIDGenerate.LICENSE_SHARED, 0);
        // A missing key yields DEFAULT_VALUE, which the next check treats the same as a null or
        // blank value, so any of these states regenerates the id.
        String IMEI = pref.getString(GUIDGenerate.KEY_IMEI_VALUE, DEFAULT_VALUE);

        if (IMEI == null || IMEI.equals(DEFAULT_VALUE) || IMEI.trim().length() == 0) {
            String deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            Log.d("GUIDGenerate", "Device Id(AndroidID) : " + deviceId);

            // DO NOT use this AndroidID with BAD-QUALITY & Random IMEI generated
            boolean bIgnore = TextUtils.isEmpty(deviceId);
            // bIgnore starts true for an empty or null Android ID, so the ignore-list scan below
            // only runs on a non-empty ID.
            if (!bIgnore) {

                // Known fixed AndroidID value that does not identify a device
                String[] ignoreValue = {"9774d56d682e549c"};

                for (String item : ignoreValue) {
                    // The comparison ignores case, so an upper-case form of a listed value is
                    // rejected too.
                    if (item.equalsIgnoreCase(deviceId)) {
                        Log.e("GUIDGenerate", "Illegal AndroidID: " + deviceId);
                        bIgnore = true;
                        break;
                    }
                }
            }

            if (bIgnore) {
                // The remainder keeps the sign of nextLong, so the id lies strictly between -10^16
                // and 10^16 and may start with a minus sign; seeding from the clock gives two
                // calls in the same millisecond the same number.
                String 	sValue=  new Random(System.currentTimeMillis()).nextLong() %10000000000000000L + "";
                // Parsing the decimal text and turning it back into a string leaves it unchanged,
                // e.g. "-123" stays "-123".
                deviceId = new Long(sValue) + "";
                Log.d("GUIDGenerate", "Device Id(Random): " + deviceId);
            }
            IMEI = deviceId;

            // setIMEI uses commit, which writes synchronously, so the id is stored before it is
            // returned and the next call takes the cached branch.
            setIMEI(context, IMEI);
        }

        return IMEI;
    }

    public static void setIMEI(Context context, String IMEI) {
        SharedPreferences pref = context.getSharedPreferences(GUIDGenerate.LICENSE_SHARED, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(GUIDGenerate.KEY_IMEI_VALUE, IMEI);
        editor.commit();
    }

    public static String guidGenerate(Context context) {
        String imei = getIMEI(context);
        String hashImei = null;
        if (imei != null) {
            // The result is 40 lowercase hex characters, matching HEX_LEN_SHA1.
            hashImei = HashUtil.Encrypt(imei, HashUtil.HASH_SPEC_SHA1);
        }
        return hashImei;
    }
}
