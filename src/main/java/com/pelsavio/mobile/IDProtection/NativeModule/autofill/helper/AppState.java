/*
 * Holds app-wide autofill state in static methods over three stores. A plain preferences file,
 * accessed through MyPref, keeps the protection, license, package-update and sign-out flags.
 * AutofillModule's encrypted store keeps the autofill-enabled and unlocked flags, and the query
 * hint is kept in memory only. Getters for stored flags also copy the result into static fields.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.autofill.helper;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.mobile.IDProtection.NativeModule.application.MyPref;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.AutofillModule;
import com.pelsavio.mobile.IDProtection.NativeModule.service.WiFiCheckService;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.UrlUtils;

import java.util.List;
import java.util.Objects;

public class AppState {

    private final static String TAG = "[IDP][AppState]";
    private final static String appSharedPrefs = "app_shared_prefs";
    /**
     * Already processed by extractHint; it is process-wide, so the last setQueryHint call wins,
     * and it stays empty until a non-empty value is set.
     */
    private static String queryHint = "";

    public List<String> getAutofillBlocklistedUris() {
        return AutofillHelpers.getBlocklistedUris();
    }

    public boolean getInlineAutofillEnabled() {
        return true;
    }

    public static boolean getProtectionPreference(Context context) {
        MyPref pref = new MyPref(context, appSharedPrefs);
        return pref.read("PROTECTION_PREFERENCE", false);
    }

    public static void setProtectionPreference(Context context, boolean toProtect) {
        MyPref pref = new MyPref(context, appSharedPrefs);
        pref.write("PROTECTION_PREFERENCE", toProtect);
    }

    public static String getStringProp(Context context, String propertyName) {
        MyPref pref = new MyPref(context, appSharedPrefs);
        return pref.read(propertyName, "");
    }

    /**
     * Writing license_expired as exactly true (case-sensitive) also triggers the Wi-Fi state
     * receiver; any other property or value is only written.
     */
    public static void setStringProp(Context context, String propertyName, String value) {
        MyPref pref = new MyPref(context, appSharedPrefs);
        pref.write(propertyName, value);
        if(propertyName.equals("license_expired") && value.equals("true")) {
            WiFiCheckService.triggerWifiStateReceiver(context);
        }
    }

    /**
     * Compares without regard to case, so TRUE counts as expired here even though setStringProp
     * would not have triggered the receiver for it.
     */
    public static boolean isExpired(Context context) {
        MyPref pref = new MyPref(context, appSharedPrefs);
        String license_expired = pref.read("license_expired", "false");
        return license_expired.equalsIgnoreCase("true");
    }

    public static void setPackageUpdated(Context context, boolean updated) {
        MyPref pref = new MyPref(context, appSharedPrefs);
        pref.write("PackageUpdated", updated);
    }

    public static boolean getPackageUpdated(Context context) {
        MyPref pref = new MyPref(context, appSharedPrefs);
        return pref.read("PackageUpdated", false);
    }


    /**
     * Always true; no stored preference backs it.
     */
    public static boolean getAutofillDisableSavePrompt() {
        return true;
    }


    private static String extractHint(String webHint) {
        String hint = webHint;

        if(TextUtils.isEmpty(hint)) {
            return "";
        }

        if(hint.startsWith("androidapp://")) {
            hint = webHint.replace("androidapp://", "");
        }

        if(hint.startsWith("http://") || hint.startsWith("https://")) {
            hint = UrlUtils.getDomainDisplayName(hint);
        }

        if(hint.startsWith("m.")) {
            hint = hint.substring("m.".length());
        }

        if(hint.startsWith("com.")) {
            hint = hint.substring("com.".length());
        }

        // Only the last segment is cut, so a.b.example.com becomes a.b.example.
        int index = hint.lastIndexOf('.');
        if(index != -1) {
            hint = hint.substring(0, index);
        }

        return hint;
    }
    public static void setQueryHint(String queryHint) {
        Log.d(TAG, "setQueryHint: " + queryHint);
        if(TextUtils.isEmpty(queryHint)) {
            AppState.queryHint = "";
            return ;
        }
        AppState.queryHint = extractHint(queryHint);
    }

    public static String getQueryHint() {
        Log.d(TAG, "getQueryHint: " + queryHint);
        return queryHint;
    }

    /**
     * Reads the encrypted store with the given context, so it works without the module context;
     * only the exact string true counts as enabled.
     */
    public static boolean isAutofillEnabled(Context context) {
        String val = AutofillModule.getData(context, AutofillModule.StorageKey_AUTOFILL_ENABLED, "false");
        boolean isAvailable = TextUtils.equals(val, "true");
        isAutofillAvailable = isAvailable;
        return isAvailable;
    }

    /**
     * Hold the last values the getters read; the getters always read storage again rather than
     * return these.
     */
    private static boolean isUnlocked = false;
    private static boolean isSignout = false;
    private static boolean isAutofillAvailable = false;
    /**
     * Uses the setData overload that relies on AutofillModule's saved context, unless the
     * encrypted store is already open.
     */
    public static void setIsUnlocked(boolean isUnlocked) {
        String sIsUnlocked = isUnlocked ? "true" : "false";
        AutofillModule.setData(AutofillModule.StorageKey_IS_UNLOCKED, sIsUnlocked);
    }
    public static boolean getIsUnlocked(Context context) {
        String val = AutofillModule.getData(context, AutofillModule.StorageKey_IS_UNLOCKED, "false");
        Log.d(TAG, "getIsUnlocked() val ==> " + val);
        boolean result = Objects.equals(val, "true");
        Log.d(TAG, "Is unlocked ==> " + result);
        isUnlocked = result;
        return isUnlocked;
    }

    /**
     * Stored as a boolean in the plain preferences file, not in the encrypted store, even though
     * it uses AutofillModule's key name.
     */
    public static void setIsSignOut(Context context, boolean isSignout) {
        MyPref pref = new MyPref(context, appSharedPrefs);
        pref.write(AutofillModule.StorageKey_IS_SIGNOUT, isSignout);
    }
    public static boolean getIsSignOut(Context context) {
        MyPref pref = new MyPref(context, appSharedPrefs);
        boolean result = pref.read(AutofillModule.StorageKey_IS_SIGNOUT, false);
        Log.d(TAG, "Is sign out ==> " + result);
        isSignout = result;
        return isSignout;
    }

}
