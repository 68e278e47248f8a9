/*
 * Answers Android autofill fill requests for other apps. It passes a chain of checks in order: the
 * service was enabled at connect time, the user is signed in, a view structure is present, the app
 * is not this app's own package, and the parser approves. It then builds a fill response from
 * vault items through AutofillHelpers, adding save info unless the prompt is disabled. The website
 * and package of the latest parsed request are kept in static fields, so
 * createAutofillParamsBundle can tag analytics events here and in the credential picker activity.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.autofill.service;

import android.app.assist.AssistStructure;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.service.autofill.AutofillService;
import android.service.autofill.FillCallback;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.SaveCallback;
import android.service.autofill.SaveRequest;

import com.pelsavio.mobile.IDProtection.NativeModule.autofill.helper.AppState;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.helper.AutofillHelpers;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.helper.Parser;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.model.FillDataItem;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.MyFirebase;

import java.util.List;

public class PwMAutofillService extends AutofillService {

    private final AppState appState = new AppState();
    /**
     * Read once in onConnected, so a change to the setting takes effect only after the service
     * reconnects; before onConnected it is false.
     */
    private boolean isAutofillEnabled = false;
    private static final String TAG = "[IDP][Autofill][PwMAutofillService]";
    /**
     * Application context captured in onConnected; onFillRequest reads the unlock state through
     * it, so it relies on onConnected having run first.
     */
    private static Context mContext;

    /**
     * Set by onFillRequest for each request that reaches the parser and read by
     * createAutofillParamsBundle, so events logged later, such as from the picker activity,
     * describe the most recently parsed request.
     */
    public static String logWebsite;
    public static String logPackageName;

    /**
     * Builds analytics parameters from the static fields, not from arguments, so callers must set
     * those fields first. Example: when isBrowser reports true for logPackageName, logWebsite is
     * null and performedAutofill is true, the result has is_browser "yes", url "" and
     * action_performed "yes".
     */
    public static Bundle createAutofillParamsBundle(boolean performedAutofill) {
        Bundle params = new Bundle();

        String website = logWebsite;
        String app = logPackageName;

        params.putString("is_browser", AutofillHelpers.isBrowser(app) ? "yes" : "no");
        params.putString("app_name", app);
        params.putString("url", website == null ? "" : website);
        params.putString("action", "autofill");
        params.putString("action_performed", performedAutofill ? "yes" : "no");

        Log.i(TAG, "Autofill basic params:\n\t" + params);

        return params;
    }

    @Override
    public void onConnected() {
        super.onConnected();
        mContext = getApplicationContext();
        isAutofillEnabled = AppState.isAutofillEnabled(mContext);
    }

    @Override
    public void onFillRequest(FillRequest request, CancellationSignal cancellationSignal, FillCallback callback) {
        Log.d(TAG, "Enter onFillRequest()");

        try {
            if (!isAutofillEnabled) {
                Log.i(TAG, "You've already turned off the IDP autofill service.");
                callback.onSuccess(null);
                return;
            }

            if (AppState.getIsSignOut(this)) {
                Log.i(TAG, "You are signed out. The IDP autofill service is inactive.");
                callback.onSuccess(null);
                return;
            }

            // The request carries one fill context per request in the session; the last one holds
            // the structure of the current screen.
            AssistStructure structure = request.getFillContexts().get(request.getFillContexts().size()
                    - 1).getStructure();
            if (structure == null) {
                Log.i(TAG, "Internal error: AssistStructure structure is not available (null).");
                callback.onSuccess(null);
                return;
            }

            ComponentName componentName = structure.getActivityComponent();
            String AppPackageName = componentName.getPackageName();
            // This is a substring match, so any package whose name contains the app's package name
            // is also refused.
            if (AppPackageName.contains("com.pelsavio.mobile.IDProtection")) {
                Log.i(TAG, "The IDP autofill service won't act on the app itself.");
                callback.onSuccess(null);
                return;
            }

            Parser parser = new Parser(structure, getApplicationContext());
            parser.parse();
            if (!parser.shouldAutofill(appState)) {
                Log.d(TAG, "shouldAutofill == false");

                // The statics are set before the bundle is built because
                // createAutofillParamsBundle reads them; this event records action_performed "no".
                MyFirebase.getAnalytics(getApplicationContext());
                logWebsite = parser.getWebsite();
                logPackageName = parser.getPackageName();
                MyFirebase.logEvent("autofill_called", createAutofillParamsBundle(false));

                callback.onSuccess(null);
                return;
            }

            MyFirebase.getAnalytics(getApplicationContext());
            logWebsite = parser.getWebsite();
            logPackageName = parser.getPackageName();
            MyFirebase.logEvent("autofill_called", createAutofillParamsBundle(true));

            boolean allowInlineAutofill = appState.getInlineAutofillEnabled();

            //  Step. 1 - get password data
            boolean isLocked = !AppState.getIsUnlocked(mContext);

            List<FillDataItem> fillItems = null;
            if (!isLocked) {
                fillItems = AutofillHelpers.getFillDataItems(parser);
            } else {
                Log.i(TAG, "Vault is locked. You should unlock it to retrieve fill data.");
            }

            //  Step. 2 - setup login data (credentials) in fill response
            FillResponse.Builder fillResponseBuilder = AutofillHelpers.createFillResponse(
                    parser, fillItems, isLocked, allowInlineAutofill, request
            );

            //  Step. 3 - prepare SaveInfo for detect credentials from users and prompt for saving on save request
            boolean disableSavePrompt = AppState.getAutofillDisableSavePrompt();
            // Save info uses the parser's field collection and the request, so it must be added to
            // the same builder before build() is called.
            if (!disableSavePrompt) {
                AutofillHelpers.addSaveInfo(parser, request, fillResponseBuilder, parser.getFieldCollection());
            }

            callback.onSuccess(fillResponseBuilder.build());

        } catch (Exception e) {
            // Any exception is logged here and not rethrown; the request fails.
            Log.e(TAG, "onFillRequest exception: " + e.getMessage());
            e.printStackTrace();
            callback.onFailure(e.getMessage());
        }

    }

    @Override
    public void onSaveRequest(SaveRequest request, SaveCallback callback) {
        Log.e(TAG, "Not support onSaveRequest()");
    }

}
