/*
 * React Native screen named Autofill that lets the user pick a stored credential and returns the
 * choice to the autofill framework as an authentication result. Choices arrive as EventBus events,
 * which this activity receives between onCreate and onDestroy. A tapped credential with both an
 * account and a password goes through prepareCredentialDataset and onSuccess. onSuccess matches
 * the launching intent's hint=>id strings to the AutofillIds in that same intent.
 * intentForFillingPasscard then packs the values into a Dataset returned with RESULT_OK; otherwise
 * the activity cancels and finishes.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.autofill.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.service.autofill.Dataset;
import android.text.TextUtils;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillManager;
import android.view.autofill.AutofillValue;
import android.widget.RemoteViews;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.event.AutofillEvent;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.model.LoginData;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.model.ParsedStructure;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.service.PwMAutofillService;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.MyFirebase;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AutofillContainerActivity extends ReactActivity {

    private static final String TAG = "[IDP][Autofill][Activity]";

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        // Overrides only root view creation, so the React root is built with this activity as its
        // context; the component comes from getMainComponentName.
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected ReactRootView createRootView() {
                return new ReactRootView(AutofillContainerActivity.this);
            }
        };
    }

    @Override
    protected String getMainComponentName() {
        // Key of the React component this activity mounts.
        return "Autofill";
    }

    /**
     * This runs on the main thread, so finish() and setResult can be called directly.
     * notifyCloseButtonTapped closes the screen and notifyCredentialTapped carries the chosen
     * LoginData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAutofillEvent(AutofillEvent event) {
        Log.d("onAutofillEvent: " + event.getType());

        int type = event.getType();
        switch (type) {
            // close requested
            case AutofillEvent.notifyCloseButtonTapped: {
                finish();
                break;
            }

            // credential tapped
            case AutofillEvent.notifyCredentialTapped: {
                // The notifyCredentialTapped payload is cast to LoginData, so any other type throws
                // ClassCastException.
                LoginData value = (LoginData) event.getTypeValue(type);
                Log.v("AutofillEvent.notifyCredentialTapped: " + value);

                MyFirebase.getAnalytics(getApplicationContext());
                // The analytics event reuses the static site and package fields last set by the
                // autofill service, and reports action_performed "yes" before it is known whether
                // a dataset is built.
                MyFirebase.logEvent("autofill_click_passcard", PwMAutofillService.createAutofillParamsBundle(true));

                prepareCredentialDataset(value);
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus rejects a second registration of the same subscriber, so the check keeps
        // registration to one.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed activity and
        // lets the bus drop its reference to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Builds the Dataset for the AutofillManager authentication result. Each field is set only
     * when its AutofillId was found and its value is non-empty, and one RemoteViews presentation
     * is shared by all values. Example: with usernameId and passwordId set, account "bob" and an
     * empty password, only the username gets a value.
     */
    private Intent intentForFillingPasscard(LoginData loginData, ParsedStructure parsedStructure) {
        Log.d(TAG, "Enter intentForFillingPasscard(): " + loginData.getTitle());

        final String account = loginData.getAccount();
        final String password = loginData.getPassword();
        final String password2 = loginData.getPassword2();
        final String password3 = loginData.getPassword3();
        final String password4 = loginData.getPassword4();
        Log.v(TAG, "-> " + parsedStructure);

        RemoteViews presentation = new RemoteViews(getPackageName(), android.R.layout.simple_list_item_1);
        Intent returnIntent = new Intent();
        Dataset.Builder datasetBuilder = new Dataset.Builder();

        if (parsedStructure.usernameId != null && !TextUtils.isEmpty(account)) {
            Log.v(TAG, "usernameId -> " + parsedStructure.usernameId);
            datasetBuilder.setValue(parsedStructure.usernameId, AutofillValue.forText(account), presentation);
        }
        if (parsedStructure.passwordId != null && !TextUtils.isEmpty(password)) {
            Log.v(TAG, "passwordId -> " + parsedStructure.passwordId);
            datasetBuilder.setValue(parsedStructure.passwordId, AutofillValue.forText(password), presentation);
        }
        if (parsedStructure.passwordId2 != null && !TextUtils.isEmpty(password2)) {
            Log.v(TAG, "passwordId2 -> " + parsedStructure.passwordId2);
            datasetBuilder.setValue(parsedStructure.passwordId2, AutofillValue.forText(password2), presentation);
        }
        if (parsedStructure.passwordId3 != null && !TextUtils.isEmpty(password3)) {
            Log.v(TAG, "passwordId3 -> " + parsedStructure.passwordId3);
            datasetBuilder.setValue(parsedStructure.passwordId3, AutofillValue.forText(password3), presentation);
        }
        if (parsedStructure.passwordId4 != null && !TextUtils.isEmpty(password4)) {
            Log.v(TAG, "passwordId4 -> " + parsedStructure.passwordId4);
            datasetBuilder.setValue(parsedStructure.passwordId4, AutofillValue.forText(password4), presentation);
        }
        // The extra is attached only if a username or password id exists; ids 2 to 4 alone do not
        // count, and with neither the intent carries no dataset.
        if (parsedStructure.usernameId != null || parsedStructure.passwordId != null) {
            returnIntent.putExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT, datasetBuilder.build());
        }

        return returnIntent;
    }

    /**
     * Linear search that compares the id taken from a hint string with each Parcelable's toString,
     * ignoring case, and returns the first match or null. The matched element is cast to
     * AutofillId, so the array is expected to hold AutofillIds.
     */
    private AutofillId lookupAutofillId(String fieldId, Parcelable[] fieldIds) {
        for (int i = 0; i < fieldIds.length; i++) {
            if (fieldId.equalsIgnoreCase(fieldIds[i].toString())) {
                return (AutofillId) fieldIds[i];
            }
        }
        return null;
    }

    private void onFailure() {
        Log.d(TAG, "Enter onFailure()");
        // RESULT_CANCELED tells the framework that no authentication result was produced.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void onSuccess(LoginData loginData) {
        Log.d(TAG, "Enter onSuccess()");

        // Each entry is expected in the form hint=>fieldId, where fieldId is the toString of one
        // of the AutofillIds in autofillFrameworkFillIds.
        String[] hints = getIntent().getStringArrayExtra("autofillFrameworkHintToFillIds");
        if (hints == null || hints.length == 0) {
            Log.w(TAG, "/field's hints or ids is empty.");
            // Finishing without setResult leaves the activity's default result, RESULT_CANCELED.
            finish();
            return;
        }

        Parcelable[] fieldIds = getIntent().getParcelableArrayExtra("autofillFrameworkFillIds");

        ParsedStructure parsedStructure = new ParsedStructure();

        // One-element arrays serve as mutable flags because lambdas can capture only effectively
        // final locals.
        boolean[] setUsernameField = new boolean[]{false};
        boolean[] setPasswordField = new boolean[]{false};
        boolean[] setPasswordField2 = new boolean[]{false};
        boolean[] setPasswordField3 = new boolean[]{false};
        // Pass 1: the first username-like hint becomes the username field; later ones are left
        // empty. Example: email=>a, phone=>b, password=>c gives username a, password c.
        Arrays.stream(hints).forEach(item -> {

            String[] values = item.split("=>");
            // split returns an empty array only for an entry such as "=>" with nothing around the
            // separator; an entry with no separator, such as "password", gives length 1 and is
            // skipped below.
            if (values.length == 0) {
                Log.e(TAG, "/null hint");
                return;
            }

            String hint = values[0];
            String fieldId;
            if (values.length == 1) {
                Log.e(TAG, "/null autofillId");
                return;
            } else {
                fieldId = values[1];
            }

            Log.d(TAG, "/hint: " + hint);
            Log.d(TAG, "/fieldId: " + fieldId);

            AutofillId autofillId = lookupAutofillId(fieldId, fieldIds);
            if (autofillId == null) {
                Log.e(TAG, "/null autofillId");
                return;
            }

            if (hint.contains("name") || hint.contains("phone")
                    || hint.contains("username") || hint.contains("email")
                    || hint.contains("emailAddress".toLowerCase())) {
                if (setUsernameField[0] == false) {
                    Log.d(TAG, "/setUsernameId => " + autofillId);
                    parsedStructure.setUsernameId(autofillId);
                    setUsernameField[0] = true;
                }
            }
        });

        // Pass 2 assigns password-like hints, in order, to the four password slots. Example: with
        // password hints for ids a, b, c, d and e, ids a, b and c fill slots 1 to 3, then d and e
        // both go to slot 4, so e remains.
        Arrays.stream(hints).forEach(item -> {

            String[] values = item.split("=>");
            if (values.length == 0) {
                Log.e(TAG, "/null hint");
                return;
            }

            String hint = values[0];
            String fieldId;
            if (values.length == 1) {
                Log.e(TAG, "/null autofillId");
                return;
            } else {
                fieldId = values[1];
            }

            Log.d(TAG, "/hint: " + hint);
            Log.d(TAG, "/fieldId: " + fieldId);

            AutofillId autofillId = lookupAutofillId(fieldId, fieldIds);
            if (autofillId == null) {
                Log.e(TAG, "/null autofillId");
                return;
            }

            if (hint.contains("password")) {
                if (setPasswordField[0] == false) {
                    Log.d(TAG, "setPasswordId => " + autofillId);
                    parsedStructure.setPasswordId(autofillId);
                    setPasswordField[0] = true;
                } else if (setPasswordField2[0] == false) {
                    Log.d(TAG, "setPasswordId2 => " + autofillId);
                    parsedStructure.setPasswordId2(autofillId);
                    setPasswordField2[0] = true;
                } else if (setPasswordField3[0] == false) {
                    Log.d(TAG, "setPasswordId3 => " + autofillId);
                    parsedStructure.setPasswordId3(autofillId);
                    setPasswordField3[0] = true;

                } else {
                    Log.d(TAG, "setPasswordId4 => " + autofillId);
                    parsedStructure.setPasswordId4(autofillId);
                }
            }
        });

        // The result intent is built from whatever ids were matched; if neither a username nor a
        // password id was found, it carries no dataset.
        setResult(Activity.RESULT_OK, intentForFillingPasscard(loginData, parsedStructure));
        finish();

    }

    /**
     * Both the account and the password must be non-empty to return a dataset. For example,
     * account "bob" with an empty password cancels the activity without filling anything.
     */
    private void prepareCredentialDataset(LoginData loginData) {
        Log.d(TAG, "Enter prepareCredentialDataset()");
        final String userName = loginData.getAccount();
        final String userPass = loginData.getPassword();
        Log.v(TAG, "account is `" + userName + "`");
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPass)) {
            onSuccess(loginData);
        } else {
            onFailure();
        }
    }
}
