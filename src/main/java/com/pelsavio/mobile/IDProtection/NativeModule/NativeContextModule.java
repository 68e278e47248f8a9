/*
 * Answers JavaScript calls about the device and app: whether notifications are enabled, a version
 * string, the package name, an identifier from GUIDGenerate and a bundled license text. It also
 * reads and writes string values through AppState by key, and opens this app's page in system
 * settings. The methods that take a Promise catch failures and reject that promise.
 */
package com.pelsavio.mobile.IDProtection.NativeModule;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.helper.AppState;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.GUIDGenerate;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class NativeContextModule extends ReactContextBaseJavaModule {
    /**
     * The application context given at construction is used for the package name, assets, the
     * notification manager and starting activities.
     */
    private ReactApplicationContext mContext;
    private static final String LOG_TAG = "[IDP][NativeContextModule]";

    NativeContextModule(ReactApplicationContext context) {
        super(context);
        mContext = context;
    }

    @ReactMethod
    public void areNotificationsEnabled(Promise promise) {
        try {
            // getting the flag of whether we can use Notification feature.
            promise.resolve(NotificationManagerCompat.from(mContext).areNotificationsEnabled());
        } catch(Throwable err) {
            String msg = err.getMessage();
            Log.e(LOG_TAG, "areNotificationsEnabled() error: " + msg);
            // The rejection code names the method, and the message is the exception's message,
            // which may be null.
            promise.reject("areNotificationsEnabled() error", msg);
        }
    }

    @ReactMethod
    public void getAppBundleVersion(Promise promise) {
        try {
            // hardcoded version string
            promise.resolve("1.21.1806");
        } catch(Throwable err) {
            Log.d(err.getMessage());
            promise.reject("Error", "Something went wrong");
        }
    }

    @ReactMethod
    public void getAppId(Promise promise) {
        try {
            promise.resolve(mContext.getPackageName());
        } catch(Throwable err) {
            Log.d(err.getMessage());
            promise.reject("Error", "Something went wrong");
        }
    }

    @ReactMethod
    public void getSharedItem(String key, Promise promise) {
        try {
            // The key is passed to AppState unchanged, and whatever it returns, null included, is
            // resolved.
            String v = AppState.getStringProp(mContext, key);
            promise.resolve(v);
        } catch(Throwable err) {
            String msg = err.getMessage();
            Log.w(LOG_TAG, "getSharedItem() error: " + msg);
            promise.reject("getSharedItem() error", msg);
        }
    }

    @ReactMethod
    public void getThirdPartyLicense(Promise promise) {
        BufferedReader br = null;
        // Lines are joined by string concatenation. readLine strips each line terminator and "\n"
        // is appended after every line, so "a\nb" becomes "a\nb\n".
        String str = "";
        try {
            // getting ThirdPartyLicense file in RN assets
            br = new BufferedReader(new InputStreamReader(mContext.getAssets().open("ThirdPartyLicense")));
            String temp;
            while((temp = br.readLine()) != null){
                str += temp;
                str +="\n";
            }
        } catch (IOException err) {
            // Only IOException is caught. A missing asset raises FileNotFoundException, which is
            // an IOException, and so rejects the promise.
            promise.reject("Error", err.getMessage());
            return;
        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (IOException err){
                // When closing fails, the return inside finally also skips the resolve below.
                promise.reject("Error", err.getMessage());
                return;
            }
        }
        // This line is reached only when both reading and closing succeeded.
        promise.resolve(str);
    }

    @ReactMethod
    public void getUniqueId(Promise promise) {
        try {
            promise.resolve(GUIDGenerate.getAndroidId(mContext));
        } catch(Throwable err) {
            String msg = err.getMessage();
            Log.d(LOG_TAG, "getUniqueId() error: " + msg);
            promise.reject("getUniqueId() error", msg);
        }
    }

    @ReactMethod
    public void openAppSettingPage() {
        // NEW_TASK is required to start an activity from a non-Activity context. NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and the recents
        // list.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // The "package:<name>" URI chooses which app's details screen the settings intent opens.
        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
        intent.setData(uri);
        mContext.startActivity(intent);
    }

    @ReactMethod
    public void setSharedItem(String key, String value) {
        // A null value is logged and ignored, so the stored value for the key stays as it was.
        // This method cannot clear a key.
        if (value == null) {
            Log.w(LOG_TAG, "setSharedItem(), no value for key `" + key + "`");
            return;
        }

        AppState.setStringProp(mContext, key, value);
    }

    @Override
    public String getName() {
        // JavaScript finds this module under this name.
        return "NativeContext";
    }
}
