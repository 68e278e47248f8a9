/*
 * Holds one stored login (title, account, website address and up to four passwords) and decides
 * whether it belongs to a page or app URI. matchUri normalizes both sides, then tries exact URL,
 * server authority, top private domain and finally name overlap. It stops at the first test that
 * succeeds and records which one did in the public flags. Domain and TLD work goes to UrlUtils and
 * overlap testing to Utils.intersects, while FillDataItem reads the getters to build autofill
 * values.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.autofill.model;

import android.net.Uri;
import android.text.TextUtils;

import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.UrlUtils;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.Utils;

import java.util.regex.Pattern;

public class LoginData {
    public String id;
    public String title;
    public String account;
    public String password;

    public String password2;
    public String password3;
    public String password4;

    public String websiteAddress;
    public String note;

    /**
     * Filled from the four password arguments only in the constructor, so later assignments to
     * password through password4 do not show up here.
     */
    public String[] passwords = new String[4];

    public String androidAppId;

    public boolean leak;

    private static final String TAG = "[IDP][Autofill][LoginData]";

    public boolean isAndroidApp = false;

    /**
     * Results of the latest matchUri call. Each call clears them first, and at most one of the
     * url, server, domain and name flags ends up set.
     */
    public boolean serverMatched = false;
    public boolean urlMatched = false;
    public boolean domainMatched = false;
    public boolean nameMatched = false;

    public SecretType secretType = SecretType.Login;

    /**
     * The shorter constructors pass empty strings for the omitted passwords into the
     * seven-argument constructor.
     */
    public LoginData(String title, String account, String websiteAddress, String password) {
        this(title, account, websiteAddress, password, "", "", "");
    }


    public LoginData(String title, String account, String websiteAddress, String password, String password2) {
        this(title, account, websiteAddress, password, password2, "", "");    }


    public LoginData(String title, String account, String websiteAddress, String password, String password2, String password3) {
        this(title, account, websiteAddress, password, password2, password3, "");
    }

    public LoginData(String title, String account, String websiteAddress, String password, String password2, String password3, String password4) {
        this.title = title;
        this.account = account;
        this.websiteAddress = websiteAddress;

        this.password = password;
        this.password2 = password2;
        this.password3 = password3;
        this.password4 = password4;

        passwords[0] = password;
        passwords[1] = password2;
        passwords[2] = password3;
        passwords[3] = password4;
    }

    /**
     * True when any character is outside letters, digits, '_', '.' and '-'; for example "mail"
     * gives false and "mail@x" gives true. The pattern is compiled on each call.
     */
    public static boolean containsSpecialCharacters(String userName) {
        // special characters validation
        return Pattern.compile("[^a-zA-Z0-9_.-]").matcher(userName).find();
    }

    private boolean containsTLD(String domain) {
        return UrlUtils.containsTLD(domain);
    }

    private String getAndroidAppId() {
        return androidAppId;
    }

    /**
     * Create a simple login holder instance with account name and password
     *
     * @param accountName
     * @param password
     * @return
     */
    public static LoginData newSimplePasscardData(String accountName, String password) {
        // Title and website address are empty strings, and id stays unset.
        return new LoginData("", accountName, "", password);
    }

    /**
     * It will trim + lower case + replace whitespace, "-", "_"
     *
     * @param uri
     * @return cleaned uri string
     */
    private String normalizeUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return uri;
        }

        // Example: " My-Site_A.com " becomes "mysitea.com"; null or empty input is returned
        // unchanged.
        String normalizedUri = uri.trim().toLowerCase().replace(" ", "").replace("-", "").replace("_", "");

        return normalizedUri;
    }

    public String getAccount() {
        return account;
    }

    public String getDomain() {
        return UrlUtils.getTopPrivateDomain(websiteAddress);
    }

    public String getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public String getPassword() {
        return password;
    }

    public String getPassword2() {
        return password2;
    }

    public String getPassword3() {
        return password3;
    }

    public String getPassword4() {
        return password4;
    }

    public String[] getPasswords() {
        return passwords;
    }

    public String getTitle() {
        return title;
    }

    public SecretType getType() {
        return secretType;
    }

    public String getWebsiteAddress() {
        // Never returns null, which lets matchUri normalize and compare the result directly.
        return !TextUtils.isEmpty(websiteAddress) ? websiteAddress : "";
    }

    public boolean isLeak() {
        return leak;
    }

    /**
     * Matches the given uri against this login by URL, server, top domain or name.
     *
     * @param uri
     * @return true, matched
     */
    public boolean matchUri(String uri) {
        Log.v(TAG, "Enter matchUri()");
        // Cleared first so the flags describe only this call, including the early return on empty
        // input.
        isAndroidApp = urlMatched = serverMatched = domainMatched = nameMatched = false;
        if (TextUtils.isEmpty(uri)) {
            Log.e(TAG, "/empty uri");
            return false;
        }
        Log.v(TAG, "/uri: " + uri);

        // Normalization lowercases the input, so the scheme checks below also accept upper-case
        // schemes.
        uri = normalizeUri(uri);

        String passcardUrl = normalizeUri(getWebsiteAddress());// e.g: clean " " "-" "_"

        {   // if URL just return matched
            if (passcardUrl.equalsIgnoreCase(uri)) {
                urlMatched = true;
                Log.d(TAG, "***/url Matched");
                return true;
            }
        }

        // Server and domain comparison apply only to http and https URIs; other schemes go
        // straight to name matching.
        if (uri.startsWith("https://") || uri.startsWith("http://")) {
            Uri testUri = Uri.parse(uri);
            Uri passcardUri = Uri.parse(passcardUrl);

            String testServer = testUri.getAuthority();
            String passcardServer = passcardUri.getAuthority();

            Log.v(TAG, "/testServer: " + testServer);
            Log.v(TAG, "/passcardServer: " + passcardServer);


            // The authority includes any port, so "example.com:8080" and "example.com" do not
            // match here.
            if ( TextUtils.equals( testServer, passcardServer) )
            {
                serverMatched = true;
                Log.d(TAG, "***/server Matched");
                return true;
            }

            {
                // compare the top private domains, then fall back to name matching
                uri = UrlUtils.getTopPrivateDomain(uri);
                // uri now holds only the top private domain, so the name matching below sees only
                // that domain's labels.
                Log.v(TAG, "/test top domain: " + uri);

                if (normalizeUri(getDomain()).equalsIgnoreCase(uri)) {
                    domainMatched = true;
                    Log.d(TAG, "***/domain Matched");
                    return true;
                }
            }


        } else if (uri.startsWith("androidapp://")) {
            uri = uri.substring("androidapp://".length());
            isAndroidApp = true;

            Log.v(TAG, "/is Android app");
        }

        String displayName = getTitle().toLowerCase();
        String passcardDomain = normalizeUri(getDomain());
        Log.v(TAG, "/passcard display Name: " + displayName);
        Log.v(TAG, "/passcard domain: " + passcardDomain);

        // Labels that UrlUtils reports as TLDs, or that contain characters outside the allowed
        // set, are skipped so only name-like labels are compared.
        String[] partsOfDomain = uri.split("\\.");
        for (int i = 0; i < partsOfDomain.length; i++) {
            final String part = partsOfDomain[i];

            if ( containsTLD(part) || containsSpecialCharacters(part) ) {
                              continue;
            }

            // Any label overlapping the lowercased title matches; for Android apps a label
            // overlapping the login's top private domain also matches.
            if ( Utils.intersects(part, displayName)) {
                nameMatched = true;
                Log.d(TAG, "***/name intersected: " + part);
                return true;
            } else {
                // Android apps: compare with the passcard domain
                if (isAndroidApp) {
                    if (Utils.intersects(part, passcardDomain)) {
                        nameMatched = true;
                        Log.d(TAG, "***/Android app intersected w/ domain: " + part);
                        return true;
                    }
                }
            }
        }

        // None of the URL, server, domain or name tests succeeded.
        return false;
    }


    @Override
    public String toString() {
        // Produces "=> title (account)", for example "=> Mail (user1)".
        return String.format("=> %s (%s)", title, account);
    }

}
