/*
 * Exposes autofill controls to React Native JavaScript under the name "Autofill" and owns the
 * encrypted key-value store that the autofill helpers read. The constructor saves the React
 * context in a static field and opens the store once. After that, the static getData, setData and
 * deleteData overloads serve both the bridge methods and AppState, using either the saved context
 * or one passed in. Bridge calls write flags and the credential list into the store, post user
 * taps as AutofillEvent objects on the default EventBus, and ask the system AutofillManager
 * whether this app's service is selected.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.autofill;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.autofill.AutofillManager;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.event.AutofillEvent;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.helper.AppState;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.helper.CredentialHelper;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.model.LoginData;
import com.pelsavio.mobile.IDProtection.NativeModule.service.WiFiCheckService;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log;

import org.greenrobot.eventbus.EventBus;

public class AutofillModule extends ReactContextBaseJavaModule {

    private static final String TAG = "[IDP][Autofill][Module]";

    /**
     * Set by the constructor and used by the overloads that take no Context and by every bridge
     * method; it stays null until the module is created.
     */
    private static ReactApplicationContext mContext;
    /**
     * Both are created lazily by getEncryptedSharedPreferences and shared across the process;
     * after a failed open both go back to null, so the next call tries again.
     */
    private static MasterKey masterKey = null;
    private static SharedPreferences encryptedSharedPreferences = null;
    /**
     * The StorageKey names are keys inside the encrypted file, except the sign-out key, which
     * AppState uses in its plain preferences file.
     */
    public static final String StorageName = "encrypted_shared_prefs";
    public static final String StorageKey_AUTOFILL_ENABLED = "af-autofill-enabled";
    public static final String StorageKey_IS_UNLOCKED = "af-is-unlocked";
    public static final String StorageKey_IS_SIGNOUT = "af-is-sign-out";
    public static final String StorageKey_PASSCARD_LIST = "af-passcard-list";

    /**
     * Uses the saved module context; any exception, including a null store after a failed open, is
     * printed and defValue is returned.
     */
    public static String getData(String key, String defValue) {
        String value = defValue;
        try {
            SharedPreferences sp = getEncryptedSharedPreferences(mContext);
            value = sp.getString(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Writes asynchronously through apply(); if the store cannot be opened, the write is dropped
     * after the stack trace is printed.
     */
    public static void setData(String key, String value) {
        try {
            SharedPreferences sp = getEncryptedSharedPreferences(mContext);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteData(String key) {
        try {
            SharedPreferences sp = getEncryptedSharedPreferences(mContext);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the overload above but uses the caller's context, so helpers can read without the
     * module context; once the store is cached, the context given here is ignored.
     */
    public static String getData(Context context, String key, String defValue) {
        String value = defValue;
        try {
            SharedPreferences sp = getEncryptedSharedPreferences(context);
            value = sp.getString(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void setData(Context context, String key, String value) {
        try {
            SharedPreferences sp = getEncryptedSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteData(Context context, String key) {
        try {
            SharedPreferences sp = getEncryptedSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ReactApplicationContext getAppContext() {
        return mContext;
    }

    /**
     * Builds an AES-256-GCM master key and the encrypted file on first use and reuses both
     * afterwards, so only the first successful Context matters. Keys use deterministic AES-256-SIV
     * so lookups by name still work, and values use AES-256-GCM. Returns null when creation fails;
     * callers use the result inside their own try blocks.
     */
    public static SharedPreferences getEncryptedSharedPreferences(Context context) {
        try {
            if (masterKey == null) {
                masterKey = new MasterKey.Builder(context)
                        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                        .build();
            }

            if (encryptedSharedPreferences == null) {
                encryptedSharedPreferences = EncryptedSharedPreferences.create(context, StorageName, masterKey,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            }
            Log.d(TAG, "[getEncryptedSharedPreferences] encryptedSharedPreferences created");
        } catch (Exception e) {
            Log.e(TAG, "[getEncryptedSharedPreferences] error: " + e.getMessage());
            e.printStackTrace();
            // Clearing both makes a later call rebuild the key and the file together, rather than
            // reuse one without the other.
            masterKey = null;
            encryptedSharedPreferences = null;
        }
        return encryptedSharedPreferences;
    }
    public AutofillModule(ReactApplicationContext context) {
        super(context);
        mContext = context;
        Log.d(TAG, "AutofillModule()");
        try {
            encryptedSharedPreferences = getEncryptedSharedPreferences(context);
        } catch (Exception e) {
            Log.e(TAG, "[AutofillModule] error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return "Autofill";
    }

    private boolean isAutofillServiceActivated(){
        AutofillManager autofillManager = mContext.getSystemService(AutofillManager.class);
        if (autofillManager != null) {
            return autofillManager.hasEnabledAutofillServices();
        }
        return false;
    }

    /**
     * On Android P and later, checks that the selected autofill service belongs to this app's
     * package and has a class name containing PwMAutofillService. Below P, or when no component is
     * reported, it falls back to whether any autofill service is enabled, which is also true when
     * another app's service is selected.
     */
    private boolean isIdpAutofillServiceActivated() {
        AutofillManager autofillManager = mContext.getSystemService(AutofillManager.class);
        if (autofillManager != null) {
            ComponentName componentName = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                componentName = autofillManager.getAutofillServiceComponentName();
            }
            if (componentName != null) {
                String packageName = componentName.getPackageName();
                String className = componentName.getClassName();

                return packageName.equals(mContext.getPackageName()) &&
                        className.contains("PwMAutofillService");
            } else {
                return isAutofillServiceActivated();
            }
        }
        return isAutofillServiceActivated();
    }

    /**
     * Stores the sign-out flag in the plain app preferences through AppState, then asks
     * WiFiCheckService to trigger its Wi-Fi state receiver.
     */
    @ReactMethod
    public void setIsSignout(boolean isSignout) {
        Log.d(TAG, "Is sign out ==> " + isSignout);
        AppState.setIsSignOut(mContext, isSignout);
        WiFiCheckService.triggerWifiStateReceiver(mContext);
    }

    /**
     * Unlike the sign-out flag, the unlocked flag goes into the encrypted store as the string true
     * or false.
     */
    @ReactMethod
    public void setUnlocked(boolean isUnlocked) {
        Log.d(TAG, "Is unlocked ==> " + isUnlocked);
        AppState.setIsUnlocked(isUnlocked);
    }

    /**
     * Saved as the string true or false; AppState.isAutofillEnabled treats anything except true,
     * including a missing key, as off.
     */
    @ReactMethod
    public void setAutofillAvailable(boolean isAvailable) {
        setData(StorageKey_AUTOFILL_ENABLED, isAvailable ? "true" : "false");
    }

    /**
     * Copies the account and four password fields from the JS map into LoginData, with empty
     * strings for the first and third arguments. It then posts the result as a
     * notifyCredentialTapped event that any AutofillEvent subscriber receives.
     */
    @ReactMethod
    public void notifyCredentialTapped( ReadableMap params) {
        Log.d(TAG, "Enter notifyCredentialTapped()");
        String email = params.getString("account");
        String password = params.getString("password");
        String password2 = params.getString("password2");
        String password3 = params.getString("password3");
        String password4 = params.getString("password4");

        LoginData data = new LoginData("", email, "", password, password2, password3, password4);
        AutofillEvent eventDataObj = new AutofillEvent(AutofillEvent.notifyCredentialTapped, data);
        EventBus.getDefault().post(eventDataObj);

    }

    @ReactMethod
    public void notifyCloseButtonTapped() {
        Log.d(TAG, "Enter notifyCloseButtonTapped()");
        AutofillEvent eventDataObj = new AutofillEvent(AutofillEvent.notifyCloseButtonTapped, null);
        EventBus.getDefault().post(eventDataObj);
    }

    @ReactMethod
    public void notifyOpenUrl(String uri) {
        Log.d(TAG, "Enter notifyOpenUrl()");
        // FLAG_ACTIVITY_NEW_TASK is needed because the application context is not an Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @ReactMethod
    public void getUserRequestedUrl(Promise promise) {
        try {
            promise.resolve(AppState.getQueryHint());
        } catch (Throwable e) {
            promise.reject("getUserRequestedUrl()", "AutofillManager is not available.");
        }
    }

    @ReactMethod
    public void openAutofillSetting() {
        // The package: data URI names this app's service as the one to offer; request code 100 and
        // an empty options bundle go to the React context's startActivityForResult.
        Intent intent = new Intent(Settings.ACTION_REQUEST_SET_AUTOFILL_SERVICE);
        Uri uri = Uri.parse("package:" + mContext.getPackageName());
        intent.setData(uri);

        final Bundle bundle = new Bundle();
        mContext.startActivityForResult(intent, 100, bundle);
    }

    @ReactMethod
    public void isAppAutofillServiceActivated(Promise promise) {
        try {
            promise.resolve(isIdpAutofillServiceActivated());
        } catch (Throwable e) {
            promise.reject("AUTOFILL_MANAGER_NOT_AVAILABLE", "AutofillManager is not available.");
        }
    }

    /**
     * Reports the app's own stored flag from setAutofillAvailable, not the system setting that
     * isAppAutofillServiceActivated checks.
     */
    @ReactMethod
    public void isAppAutofillTurnedOn(Promise promise) {
        try {
            promise.resolve(AppState.isAutofillEnabled(mContext));
        } catch (Throwable e) {
            promise.reject("AUTOFILL_MANAGER_NOT_AVAILABLE", "AutofillManager is not available.");
        }
    }

    /**
     * Saves the array's string form under the passcard key and passes the same string to
     * CredentialHelper; an empty array becomes [].
     */
    @ReactMethod
    public void updateCredentialStore(ReadableArray credentials) {
        String sValue = credentials.toString();
        if(sValue.isEmpty() || credentials.size() == 0) {
            sValue = "[]";
        }
        setData(StorageKey_PASSCARD_LIST, sValue);
        CredentialHelper.setCredentials(sValue);
    }

    /**
     * Delegates entirely to CredentialHelper; nothing here touches the passcard key.
     */
    @ReactMethod
    public void clearCredentialStore() {
        CredentialHelper.clearCredentials();
    }
}
