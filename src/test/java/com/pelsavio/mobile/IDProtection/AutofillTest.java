/*
 * Tests the autofill native module from two sides: calls through AppHost play the script side, and
 * AutofillDriver plays the system's fill requests, the user's picks and the choice of autofill
 * service. Responses are compared as the driver's text descriptions, one line per dataset. setUp
 * leaves the module signed in, unlocked and available with one stored login, so a fill for that
 * login's site offers it. Tests that need another state change a flag or the store first. The
 * picker test relies on the driver keeping its last response between calls.
 */
package com.pelsavio.mobile.IDProtection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.text.InputType;
import android.service.autofill.Dataset;
import android.view.autofill.AutofillManager;

import com.pelsavio.mobile.IDProtection.NativeModule.autofill.AutofillModule;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.helper.SecretStore;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.service.PwMAutofillService;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.ui.AutofillContainerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AutofillTest {
    /**
     * Expected description of the vault entry that closes each response in these tests; the inline
     * and locked cases derive their expectations from it with replace.
     */
    private static final String VAULT = "dataset \"Suggestions\" \"Open my vault\": Email=PLACEHOLDER Password=PLACEHOLDER, opens AutofillContainerActivity";
    private AppHost host;
    /**
     * One driver per test, because openPicker chooses from the response of the driver's latest
     * fill.
     */
    private final AutofillDriver driver = new AutofillDriver();

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Signed in, unlocked and available are the conditions under which credentials are offered
        // below; a test that turns one off does so itself.
        host.call("Autofill", "setIsSignout", false);
        host.call("Autofill", "setUnlocked", true);
        host.call("Autofill", "setAutofillAvailable", true);
        store(login("Shop", "ann@shop.example", "https://shop.example.com", "s3cret"));
    }

    private static Map<String, Object> login(String name, String account, String site, String password) {
        return Map.of("passwordName", name, "accountName", account, "websiteAddress", site, "passwords", "[\"" + password + "\"]");
    }

    private void store(Object... logins) throws Exception {
        // The whole list goes as a single argument, one map per login.
        host.call("Autofill", "updateCredentialStore", List.of(logins));
    }

    private String fill(String packageName, String url) {
        return AutofillDriver.describe(driver.fillLogin(packageName, url, false));
    }

    /** The titles of the credentials offered (the vault entry left out). */
    private List<String> offered(String packageName, String url) {
        List<String> titles = new ArrayList<>();
        for (String line : fill(packageName, url).split("\n")) {
            // Every line except the vault entry's describes an offered credential.
            if (!line.startsWith("dataset \"Suggestions\"")) {
                // Splitting on the quote leaves the title at index 1, e.g. dataset "Shop" "ann"
                // gives ["dataset ", "Shop", " ", "ann", …].
                titles.add(line.split("\"")[1]);
            }
        }
        return titles;
    }

    @Test
    public void statusAnswersFromTheFlagAndTheSystemsAutofillService() throws Exception {
        assertEquals(true, host.call("Autofill", "isAppAutofillTurnedOn").value);
        host.call("Autofill", "setAutofillAvailable", false);
        // isAppAutofillTurnedOn follows the flag set with setAutofillAvailable.
        assertEquals(false, host.call("Autofill", "isAppAutofillTurnedOn").value);

        assertEquals(false, host.call("Autofill", "isAppAutofillServiceActivated").value);
        AutofillDriver.chooseService(new ComponentName(host.app, PwMAutofillService.class));
        // Activated only while the system's chosen service is this app's PwMAutofillService;
        // another package's service gives false again.
        assertEquals(true, host.call("Autofill", "isAppAutofillServiceActivated").value);
        AutofillDriver.chooseService(new ComponentName("com.other.vault", "com.other.vault.FillService"));
        assertEquals(false, host.call("Autofill", "isAppAutofillServiceActivated").value);
    }

    @Test
    public void openAutofillSettingAsksToChooseThisAppsService() throws Exception {
        // MainActivity has to be running, because the settings request is read from its shadow.
        host.start(new Intent(host.app, MainActivity.class));
        host.call("Autofill", "openAutofillSetting");
        ShadowActivity.IntentForResult request = shadowOf(host.main.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_REQUEST_SET_AUTOFILL_SERVICE, request.intent.getAction());
        // The request names the app's own package as a package URI.
        assertEquals("package:com.pelsavio.mobile.IDProtection", request.intent.getDataString());
        assertEquals(100, request.requestCode);
    }

    @Test
    public void credentialStoreKeepsTheListEncryptedUntilCleared() throws Exception {
        // The stored list is read with "[]" as its default; its first entry is the login stored in
        // setUp.
        JSONObject stored = new JSONArray(AutofillModule.getData(AutofillModule.StorageKey_PASSCARD_LIST, "[]")).getJSONObject(0);
        assertEquals("ann@shop.example", stored.getString("accountName"));
        assertEquals("[\"s3cret\"]", stored.getString("passwords"));
        assertEquals("ann@shop.example", SecretStore.getAllData().get(0).getAccount());

        host.call("Autofill", "clearCredentialStore");
        // After clearing, getData returns the caller's default, so the key is removed rather than
        // set to an empty list.
        assertEquals("gone", AutofillModule.getData(AutofillModule.StorageKey_PASSCARD_LIST, "gone"));
        assertTrue(SecretStore.getAllData().isEmpty());
        // With no credentials left, a fill still offers the vault entry alone.
        assertEquals(VAULT, fill("com.android.chrome", "https://shop.example.com"));
    }

    @Test
    public void fillRequestOffersTheSitesCredentialsInlineWhereAskedAndTheVault() {
        // The path /login still matches the stored site; each matched login fills Email and
        // Password, then the vault entry follows.
        assertEquals("dataset \"Shop\" \"ann@shop.example\": Email=ann@shop.example Password=s3cret\n" + VAULT, fill("com.android.chrome", "https://shop.example.com/login"));
        // With inline asked, each dataset gains an inline presentation, e.g. the vault's reads
        // "Open my vault / Suggestions".
        assertEquals("dataset \"Shop\" \"ann@shop.example\" inline [Shop / ann@shop.example]: Email=ann@shop.example Password=s3cret\n"
                        + VAULT.replace(":", " inline [Open my vault / Suggestions]:"),
                AutofillDriver.describe(driver.fillLogin("com.android.chrome", "https://shop.example.com/login", true)));
    }

    @Test
    public void nothingIsOfferedWhenOffSignedOutOnThisAppOrABlocklistedOne() throws Exception {
        // A fill request from the app's own package gets no response, and neither does one from
        // the settings app.
        assertEquals("no answer", fill("com.pelsavio.mobile.IDProtection", null));
        assertEquals("no answer", fill("com.android.settings", null));
        host.call("Autofill", "setIsSignout", true);
        assertEquals("no answer", fill("com.android.chrome", "https://shop.example.com"));
        host.call("Autofill", "setIsSignout", false);
        host.call("Autofill", "setAutofillAvailable", false);
        // Signing out or turning the flag off each suppresses the response while the login is
        // still stored.
        assertEquals("no answer", fill("com.android.chrome", "https://shop.example.com"));
    }

    @Test
    public void lockedVaultOffersOnlyTheVaultEntry() throws Exception {
        host.call("Autofill", "setUnlocked", false);
        // While locked, no credential is offered, only the vault entry retitled.
        assertEquals(VAULT.replace("Open my vault", "Vault is locked"), fill("com.android.chrome", "https://shop.example.com"));
    }

    @Test
    public void credentialsMatchByUrlThenServerThenDomainThenNameAnewForEachRequest() throws Exception {
        store(login("Shop", "ann", "https://shop.example.com", "1"), login("Portal", "ann", "https://www.example.com", "2"),
                login("Example Forum", "ann", "", "3"));
        // An exact host match offers Shop alone, and the http scheme at the next line matches it
        // too.
        assertEquals(List.of("Shop"), offered("com.android.chrome", "https://shop.example.com"));
        assertEquals(List.of("Shop"), offered("com.android.chrome", "http://shop.example.com"));
        // No site has host news.example.com, so the shared domain example.com matches both Shop
        // and Portal.
        assertEquals(List.of("Shop", "Portal"), offered("com.android.chrome", "https://news.example.com"));
        // An app with no URL is still matched, here to Shop.
        assertEquals(List.of("Shop"), offered("com.shopfront.client", null));
        // Example Forum has an empty website, so it matches here without any URL match.
        assertEquals(List.of("Example Forum"), offered("com.android.chrome", "https://www.example.net"));
        // The same store gives a different result for each request, with nothing carried over from
        // the earlier ones.
        assertEquals(List.of(), offered("com.android.chrome", "https://unrelated.org"));
    }

    @Test
    public void fieldsWithoutAutofillHintsAreGuessedFromTheirTextAndInputType() {
        // Without autofill hints, fields labelled "User ID" and "PIN" are taken as account and
        // password and filled in that order.
        assertEquals("dataset \"Shop\" \"ann@shop.example\": User ID=ann@shop.example PIN=s3cret", AutofillDriver.describe(driver.fill("com.myshop.client", null, false,
                driver.field("User ID", AutofillDriver.TEXT), driver.field("PIN", AutofillDriver.TEXT)).getDatasets().get(0)));
        assertEquals("dataset \"Shop\" \"ann@shop.example\": Login=ann@shop.example Code=s3cret", AutofillDriver.describe(driver.fill("com.myshop.client", null, false,
                driver.field("Login", AutofillDriver.TEXT), driver.field("Code", AutofillDriver.PASSWORD)).getDatasets().get(0)));
        // A lone Search field gets no response at all.
        assertEquals("no answer", AutofillDriver.describe(driver.fill("com.myshop.client", null, false, driver.field("Search", AutofillDriver.TEXT))));
        // A text field with the web edit text variation is not taken as a password, so only Login
        // is filled.
        assertEquals("dataset \"Shop\" \"ann@shop.example\": Login=ann@shop.example", AutofillDriver.describe(driver.fill("com.myshop.client", null, false,
                driver.field("Login", AutofillDriver.TEXT), driver.field("Code", AutofillDriver.TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT)).getDatasets().get(0)));
    }

    @Test
    public void pickerReturnsTheTappedCredentialForTheRequestsFieldsOrCancels() throws Exception {
        // The fill leaves in the driver a response whose last dataset is the vault entry that
        // openPicker chooses.
        driver.fillLogin("com.android.chrome", "https://shop.example.com/login", false);
        Activity picker = openPicker();
        assertEquals("shop.example", host.call("Autofill", "getUserRequestedUrl").value);
        // Tapping a credential finishes the picker with RESULT_OK and the tapped account and
        // password.
        host.call("Autofill", "notifyCredentialTapped", Map.of("account", "bob", "password", "pw", "password2", "", "password3", "", "password4", ""));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result dataset has no title and fills the request's Email and Password fields with
        // the tapped values.
        assertEquals("dataset: Email=bob Password=pw", AutofillDriver.describe(
                shadowOf(picker).getResultIntent().getParcelableExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT, Dataset.class)));

        // This request has an extra Phone field, yet the tapped credential again fills only Email
        // and Password.
        driver.fill("com.android.chrome", "https://shop.example.com/login", false, driver.field("Email", AutofillDriver.TEXT),
                driver.field("Phone", AutofillDriver.TEXT), driver.field("Password", AutofillDriver.PASSWORD));
        picker = openPicker();
        host.call("Autofill", "notifyCredentialTapped", Map.of("account", "bob", "password", "pw", "password2", "", "password3", "", "password4", ""));
        assertEquals("dataset: Email=bob Password=pw", AutofillDriver.describe(
                shadowOf(picker).getResultIntent().getParcelableExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT, Dataset.class)));

        // The picker is reopened from the same response, this time to be closed.
        picker = openPicker();
        host.call("Autofill", "notifyCloseButtonTapped");
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    /** The user picks the vault entry: the picker opens with the request's fields. */
    private Activity openPicker() throws Exception {
        // Choosing the last dataset, the vault entry, starts the picker activity.
        driver.choose(driver.response.getDatasets().size() - 1);
        // The picker is then built from the intent it was started with and taken through setup.
        return Robolectric.buildActivity(AutofillContainerActivity.class, shadowOf(host.app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void notifyOpenUrlOpensTheUrl() throws Exception {
        host.call("Autofill", "notifyOpenUrl", "https://shop.example.com/account");
        Intent view = shadowOf(host.app).getNextStartedActivity();
        // notifyOpenUrl starts a view intent for the given URL.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://shop.example.com/account", view.getDataString());
    }
}
