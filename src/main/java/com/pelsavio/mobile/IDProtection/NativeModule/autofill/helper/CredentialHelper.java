/*
 * Keeps the user's passcards as LoginData in a static in-memory list parsed from a JSON array.
 * setCredentials replaces the list; with null it instead clears the list and deletes the stored
 * af-passcard-list entry through AutofillModule. getCredentials reloads the list from that stored
 * entry whenever it is empty.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.autofill.helper;

import android.text.TextUtils;

import com.pelsavio.mobile.IDProtection.NativeModule.autofill.AutofillModule;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.model.LoginData;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CredentialHelper {
    private static final String TAG = "[IDP][Autofill] CredentialHelper";
    /**
     * A raw static list shared by all callers. getCredentials returns this same object, so a
     * change one caller makes is seen by all others.
     */
    static List credentials = new ArrayList();

    public static void setCredentials(String passcardsJson) {
        if (passcardsJson == null) {
            clearCredentials();
        } else {
            // Only the in-memory copy is replaced here; nothing is written through AutofillModule.
            credentials = convertPasscardsFromJsonString(passcardsJson);
        }
    }

    public static void clearCredentials() {
        credentials.clear();
        AutofillModule.deleteData("af-passcard-list");
    }

    public static List<LoginData> getCredentials() {
        if (credentials == null) {
            credentials = new ArrayList();
        }
        // An empty list triggers a reload on each call. When the stored entry is missing (default
        // "[]") or holds no passcards, every call parses it again.
        if (credentials.size() == 0) {
            credentials = convertPasscardsFromJsonString(AutofillModule.getData("af-passcard-list", "[]"));
        }
        return credentials;
    }

    /**
     * Parses a JSON array of objects with the keys passwordName, accountName, websiteAddress,
     * passwords, id, note and leak. A missing string key becomes an empty string and a missing
     * leak becomes false. A JSONException stops the loop and returns the passcards parsed before
     * it.
     */
    private static List<LoginData> convertPasscardsFromJsonString(String jsonString) {
        List<LoginData> result = new ArrayList<>();
        if (TextUtils.isEmpty(jsonString)) {
            Log.e(TAG, "getPasscardsFromJsonString() error: Null jsonString.");
            return result;
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String passwordName = jsonObject.optString("passwordName");
                String accountName = jsonObject.optString("accountName");
                String websiteAddress = jsonObject.optString("websiteAddress");
                // passwords is read as a string and parsed again as an array, which works both for
                // a nested array and for a string holding one. A missing key gives "", which
                // throws and drops this passcard and every one after it.
                String passwordsStr = jsonObject.optString("passwords");
                JSONArray passwordsJsonArray = new JSONArray(passwordsStr);
                String password1 = "";
                String password2 = "";
                String password3 = "";
                String password4 = "";
                // Only the first four entries are kept. For example, ["a","b"] sets password1 to a
                // and password2 to b, and leaves the other two empty.
                for (int j = 0; j < passwordsJsonArray.length(); j++) {
                    String temp = passwordsJsonArray.optString(j);
                    if (j == 0) {
                        password1 = temp;
                    } else if (j == 1) {
                        password2 = temp;
                    } else if (j == 2) {
                        password3 = temp;
                    } else if (j == 3) {
                        password4 = temp;
                    }
                }
                LoginData loginData = new LoginData(passwordName, accountName, websiteAddress, password1, password2, password3, password4);
                String id = jsonObject.optString("id");
                String passcardNote = jsonObject.optString("note");
                boolean passcardLeak = jsonObject.optBoolean("leak", false);
                loginData.id = id;
                loginData.leak = passcardLeak;
                loginData.note = passcardNote;
                result.add(loginData);
            }
        } catch (JSONException e) {
            Log.e(TAG, "convertFromJsonString() error: " + e.getMessage());
        }
        return result;
    }
}
