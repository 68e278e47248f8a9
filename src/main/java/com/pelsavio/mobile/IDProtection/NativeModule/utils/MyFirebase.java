/*
 * Sends Firebase analytics events, adding a fixed set of default parameters to each one and
 * writing every parameter to the debug log first. getAnalytics stores both the analytics instance
 * and the context used for the caid and business_entity_uid lookups. It must therefore run before
 * the overloads that use the static analytics field and before any event is built. The WithCAID
 * variants send only when the stored caid is non-empty and not "0".
 */
package com.pelsavio.mobile.IDProtection.NativeModule.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.helper.AppState;

import java.util.Iterator;
import java.util.Set;

/**
 * General wrapper of firebase event logging
 *
 */
public class MyFirebase {

    static FirebaseAnalytics analytics;
    static Context appContext;

    public static void logEvent(String name, Bundle params) {
        Bundle extendedParams = getDefaultParams();
        // Caller params are added after the defaults, so a caller key such as caid overrides the
        // default value with the same name.
        Bundle newParams = combineBundles(extendedParams, params);
        dumpBundle(name, newParams);
        analytics.logEvent(name, newParams); // send
    }

    public static void logEvent(Context context, String name) {
        Bundle newParam = getDefaultParams();
        dumpBundle(name, newParam);
        // This overload fetches its own instance from the given context, but getDefaultParams
        // still reads the stored appContext.
        FirebaseAnalytics.getInstance(context).logEvent(name, newParam); // send
    }

    public static void logEvent(String name) {
        Bundle newParams = getDefaultParams();
        dumpBundle(name, newParams);
        analytics.logEvent(name, newParams); // send
    }

    public static void logEventWithCAID(String name, Bundle params) {
        // An empty or "0" caid only produces an info log line; the event is dropped, not queued.
        if (!TextUtils.isEmpty(getCaid()) && !getCaid().equals("0"))
            logEvent(name, params);
        else
            Log.i("[logEvent] " + name + ": CAID is 0. Ignored.");
    }

    public static void logEventWithCAID(String name) {
        if (!TextUtils.isEmpty(getCaid()) && !getCaid().equals("0"))
            logEvent(name);
        else
            Log.i("[logEvent] " + name + ": CAID is 0. Ignored.");
    }

    public static Bundle combineBundles(Bundle extParam, Bundle bundle) {
        // Returns null only when both inputs are null; otherwise it returns a new Bundle and
        // neither input is changed.
        if (extParam == null && bundle == null)
            return null;

        Bundle one = new Bundle();

        if (extParam != null)
            one.putAll(extParam);

        if (bundle != null)
            one.putAll(bundle);

        return one;
    }

    public static void dumpBundle(String eventName, Bundle bundle) {

        if (bundle == null) {
            Log.e("[logEvent] " + eventName + ": Bundle is null");
            return;
        }

        Log.d("[logEvent] " + eventName + ":");
        Set<String> keySet = bundle.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = bundle.get(key);
            // Every parameter value is written to the debug log with toString, including caid and
            // business_entity_uid.
            Log.d("\t param> " + key + " : " + ((value == null) ? "null" : value.toString()));
        }
    }

    public static FirebaseAnalytics getAnalytics(Context context) {
        // Only the first call stores a context and an instance; later calls with a different
        // context keep the first ones.
        if (analytics == null) {
            appContext = context;
            analytics = FirebaseAnalytics.getInstance(context);
        }
        return analytics;
    }

    private static String getAppVersion() {
        return "1.21.1806";
    }

    private static String getBusinessEntityUid() {
        return AppState.getStringProp(appContext, "business_entity_uid");
    }

    private static String getCaid() {
        return AppState.getStringProp(appContext, "caid");
    }

    /**
     * Each call builds a new Bundle and reads caid and business_entity_uid afresh from AppState,
     * so changes to them show up in the next event.
     */
    private static Bundle getDefaultParams() {
        Bundle newParams = new Bundle();
        newParams.putString("version", getAppVersion());
        newParams.putString("caid", getCaid());
        newParams.putString("business_entity_uid", getBusinessEntityUid());
        newParams.putString("platform", "android");
        newParams.putString("envir", getEnvType());
        return newParams;
    }

    private static String getEnvType() {
        return "PROD";
    }
}
