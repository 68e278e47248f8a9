/*
 * Keeps one auto sign-in token in this app's SsoProvider content provider and exposes it to React
 * Native JavaScript. Reads and writes are allowed only for a single fixed key name.
 * getAutoSignInTokenList returns the local token, then scans installed packages for same-signed
 * apps whose SSO provider shares an OIDC token, and adds each such token. A safetynet token is
 * read from one fixed external provider authority.
 */
package com.pelsavio.mobile.IDProtection.NativeModule;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log;
import com.pelsavio.mobile.IDProtection.provider.SsoProvider;

import java.util.List;

public class SecureDataModule extends ReactContextBaseJavaModule {
    private static final String LOG_TAG = "[IDP][SecureDataModule]";
    private ReactApplicationContext mContext;
    /**
     * This is the only key the get and set methods accept, compared case-insensitively. Any other
     * key resolves null on read and rejects on write.
     */
    private String MyToken = "IDP_ANDROID";

    SecureDataModule(ReactApplicationContext context) {
        super(context);
        mContext = context;
    }

    private String getAutoSignInTokenFromLocalDb() {
        Log.d(LOG_TAG, "getAutoSignInTokenFromLocalDb()");
        String token = null;
        // Only the first row is read, so the provider is treated as holding at most one token.
        // With no rows the result is null.
        Cursor cursor = mContext.getContentResolver().query(SsoProvider.CONTENT_URI,
                new String[]{SsoProvider.COLUMN_TOKEN}, null, null, null);
        if(cursor.moveToFirst()) {
            token = cursor.getString(cursor.getColumnIndex(SsoProvider.COLUMN_TOKEN));
        }
        cursor.close();
        return token;
    }

    private static String getSafetynetTokenFromTmmsProvider(Context context) {
        // Content URI for the TMMSPersonal SSO Provider
        Uri SSO_PROVIDER_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://com.pelsavio.tmmspersonal.jp.googleplayversion.provider.sso/safetynet");
        Cursor cursor = null;
        try {
            // Query the TMMSPersonal SSO Provider for the safetynet token
            cursor = context.getContentResolver().query(SSO_PROVIDER_CONTENT_URI, new String[]{ "safetynet" }, null, null, null);
            // Only the first row is checked. A null or empty token falls through to the
            // empty-string return below.
            if(cursor.moveToNext()) {
                String safetynetToken = cursor.getString(cursor.getColumnIndex("safetynet"));
                if(safetynetToken != null && !safetynetToken.equals("")) {
                    Log.d(LOG_TAG, "getSafetynetToken return: token found");
                    return safetynetToken;
                }
            }
        } catch (IllegalArgumentException e) {
            Log.e("SsoUtils", "Column 'safetynet' not found: " + e.getMessage(), e);
        } catch (Exception e) {
            Log.e("SsoUtils", "Error fetching safetynet token", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(LOG_TAG, "get client token return:" + "");
        // No token is signalled by an empty string, not null.
        return "";
    }

    private void setAutoSignInTokenToLocalDb(String value) {
        Log.i(LOG_TAG, "setAutoSignInTokenToLocalDb()");
        ContentValues values = new ContentValues();
        values.put(SsoProvider.COLUMN_TOKEN, value);
        ContentResolver resolver = mContext.getContentResolver();
        // This is an upsert. The query only finds out whether a row exists, then all rows are
        // updated (null selection) or a first row is inserted. For example, the first call inserts
        // and later calls overwrite.
        Cursor cursor = resolver.query(SsoProvider.CONTENT_URI,
                new String[]{SsoProvider.COLUMN_TOKEN}, null, null, null);
        if (cursor.getCount() > 0) {
            resolver.update(SsoProvider.CONTENT_URI, values, null, null);
        } else {
            resolver.insert(SsoProvider.CONTENT_URI, values);
        }
        cursor.close();
    }

    @ReactMethod
    public void getAutoSignInTokenList(ReadableArray keyNames, Promise promise) {
        Log.i("getAutoSignInTokenList()");

        // Result order: the local token first if present, then shared tokens in the order the
        // package manager lists packages.
        WritableArray registeredClientTokens = Arguments.createArray();
        String colToken = SsoProvider.COLUMN_TOKEN;

        try {
            Cursor cursor = mContext.getContentResolver().query(SsoProvider.CONTENT_URI,
                new String[]{colToken},
                null,
                null,
                null);

                // The local token is added only when it is non-empty. An empty or missing row adds
                // nothing but does not fail.
                if(cursor.moveToFirst()) {
                    String token = cursor.getString(cursor.getColumnIndex(colToken));
                    if (!TextUtils.isEmpty(token)) {
                        registeredClientTokens.pushString(token);
                    }
                }
                cursor.close();
        } catch (Exception e) {
            Log.d("[getAutoSignInTokenList] error:" + e.getMessage());
            e.printStackTrace();
            // A failure reading the local provider rejects right away, before any other package is
            // scanned.
            promise.reject("[getAutoSignInTokenList] error:", e);
            return;
        }

        try {
            PackageManager pm = mContext.getPackageManager();
            // GET_PROVIDERS makes packageInfo.providers filled in; without it the array is null
            // and no provider would be examined.
            List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
            for (PackageInfo packageInfo : packages) {
                ProviderInfo[] providers = packageInfo.providers;
                if (providers != null) {
                    for (ProviderInfo providerInfo : providers) {
                        // A provider qualifies only if its authority contains the fixed substring
                        // and its package is signed with a certificate matching this app's own
                        // package.
                        if (providerInfo.authority != null && providerInfo.authority.contains("trend")
                                && pm.checkSignatures(mContext.getPackageName(), packageInfo.packageName) == PackageManager.SIGNATURE_MATCH){
                             // It must also end with ".provider.sso", and authorities containing
                             // "IDProtection" are skipped even when signed alike.
                             if (providerInfo.authority.endsWith(".provider.sso") && !providerInfo.authority.contains("IDProtection")) {
                                 Uri oidcProviderContentUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + providerInfo.authority + "/" + SsoProvider.OIDC_PATH);
                                 Log.i("[getAutoSignInTokenList] Shared OIDC token exist:" + oidcProviderContentUri.toString());
                                 Cursor cursor = mContext.getContentResolver().query(oidcProviderContentUri, new String[]{ SsoProvider.COLUMN_TOKEN }, null, null, null);
                                 // A null cursor from that provider is skipped, so the scan goes
                                 // on to the next provider.
                                 if (cursor != null) {
                                     if(cursor.moveToNext()) {
                                         int index = cursor.getColumnIndex(SsoProvider.COLUMN_TOKEN);
                                         // getColumnIndex gives -1 when the column is absent. Such
                                         // a provider contributes nothing.
                                         if (index >= 0) {
                                             String client_token = cursor.getString(index);
                                             if (!TextUtils.isEmpty(client_token)) {
                                                 Log.i("[getAutoSignInTokenList] Got client_token from " + providerInfo.authority);
                                                 registeredClientTokens.pushString(client_token);
                                             }
                                         }
                                     }
                                     cursor.close();
                                 }
                             }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            Log.d("[getAutoSignInTokenList] error:" + e.getMessage());
            e.printStackTrace();
            // An IllegalArgumentException is only logged, so the tokens collected so far are still
            // resolved. Any other exception rejects instead.
            if (!(e instanceof IllegalArgumentException)) {
                promise.reject("[getAutoSignInTokenList] error:", e);
                return;
            }
        }
        promise.resolve(registeredClientTokens);
    }

    @ReactMethod
    public void getAutoSignInTokenValueForKey(String key, Promise promise) {
        Log.i("getAutoSignInTokenValueForKey()");
        try {
            String v;
            // A null key throws here and is turned into a rejection by the catch.
            if (key.equalsIgnoreCase(MyToken)) {
                v = getAutoSignInTokenFromLocalDb();
            } else {
                // Unknown keys resolve null rather than rejecting, so callers cannot tell them
                // apart from a missing token.
                v = null;
            }
            promise.resolve(v);
        } catch (Exception err) {
            promise.reject("Fail to get access token", err);
        }
    }

    @Override
    public String getName() {
        return "SecureData";
    }

    @ReactMethod
    public void getSafetynetToken(Promise promise) {
        Log.i(LOG_TAG, "getSafetynetToken()");
        try {
            // The helper swallows its own failures, so this resolves an empty string when no token
            // is found.
            promise.resolve(getSafetynetTokenFromTmmsProvider(mContext));
        } catch (Exception err) {
            Log.e(LOG_TAG, "[getSafetynetToken] Error: " + err.getMessage());
            promise.reject("SAFETYNET_ERROR", err);
        }
    }

    @ReactMethod
    public void setAutoSignInTokenValue(String value, String key, Promise promise) {
        Log.i("setAutoSignInTokenValue()");
        try {
            // A null key throws NullPointerException, which the catch below turns into a
            // rejection.
            if (key.equalsIgnoreCase(MyToken)) {
                setAutoSignInTokenToLocalDb(value);
            } else {
                promise.reject("setAutoSignInTokenValue error", new Exception("Key name should be fixed."));
                return;
            }
            // Resolves true only after the upsert into the local provider has returned.
            promise.resolve(true);
        } catch (Exception err) {
            promise.reject("setAutoSignInTokenValue error", err);
        }
    }
}
