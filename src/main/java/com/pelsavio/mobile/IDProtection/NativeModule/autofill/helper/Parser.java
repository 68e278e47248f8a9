/*
 * Walks the assist structure of a screen that asked for autofill, collecting candidate input
 * fields and working out which app package and website the screen belongs to. parse runs first: it
 * takes the package from the activity component, then descends each window's view tree, adding
 * input-like nodes to fieldCollection and recording the rest as ignored, while the first package
 * and web domain seen are kept. getUri turns the website, or else the package, into one cached URI
 * that shouldAutofill checks against fillability and blocklists.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.autofill.helper;

import android.app.assist.AssistStructure;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewStructure;

import com.pelsavio.mobile.IDProtection.NativeModule.autofill.model.AutofillConstants;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.model.Field;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.model.FieldCollection;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log;

import java.util.HashSet;
import java.util.List;

public class Parser {
    private static final String TAG = "[IDP][Autofill][Parser]";
    public Context applicationContext;
    private String packageName;
    /**
     * Cached result of getUri; reset to null only when setPackageName or setWebsite receives an
     * empty value.
     */
    private String uri;
    private String website;
    public FieldCollection fieldCollection = new FieldCollection();
    private final AssistStructure assistStructure;
    /**
     * Holds the most recently constructed Parser; getInstance returns null until the constructor
     * has run once.
     */
    public static Parser theParserInstance = null;


    /**
     * Package ids that setPackageAndDomain will not take from view ids, so nodes under the
     * framework package "android" cannot become the package name.
     */
    public static HashSet<String> excludedPackageIds = new HashSet<String>() {{
        add("android");
    }};

    public Parser(AssistStructure structure, Context applicationContext) {
        assistStructure = structure;
        this.applicationContext = applicationContext;
        theParserInstance = this;
    }

    public static Parser getInstance(){
        return theParserInstance;
    }

    /**
     * Takes the text before the first slash of the window title when it contains a dot:
     * "com.android.chrome/...Main" gives "com.android.chrome", while "Settings" or "Login/Page"
     * give null.
     */
    private String getTitlePackageId(AssistStructure.WindowNode windowNode) {
        Log.i(TAG, "Enter getTitlePackageId");

        if (windowNode != null && !TextUtils.isEmpty(windowNode.getTitle())) {
            // example title: "com.android.chrome/com.google.android.apps.chrome.Main"
            String title = windowNode.getTitle().toString();
            int prefixLimitIndex = title.indexOf('/');
            if (prefixLimitIndex > -1) {
                String possibleId = title.substring(0, prefixLimitIndex);
                if (possibleId.contains(".")) {
                    return possibleId;
                }
            }
        }
        return null;
    }

    /**
     * Visits the tree depth first, parent before children. EditText views, HTML input tags and any
     * node with at least one autofill hint become Field entries, even when none of its hints is
     * supported; every other node's autofill id goes to the ignore list.
     */
    private void parseNode(AssistStructure.ViewNode node) {
        setPackageAndDomain(node);

        final String[] hints = node.getAutofillHints();
        final ViewStructure.HtmlInfo htmlInfo = node.getHtmlInfo();
        final String className = node.getClassName();
        final String tag = htmlInfo != null ? htmlInfo.getTag() : "";
        if ("android.widget.EditText".equals(className) ||
            "input".equals(tag) ||
            hints != null && hints.length > 0) {
            fieldCollection.add(new Field(node));
        } else {
            fieldCollection.getIgnoreAutofillIds().add(node.getAutofillId());
        }

        // recursively parse through children nodes
        for (int i = 0; i < node.getChildCount(); i++) {
            parseNode(node.getChildAt(i));
        }
    }

    // try to figure out package name and website from a node
    private void setPackageAndDomain(AssistStructure.ViewNode node) {
        String nodeIdPackage = node.getIdPackage();
        // Only the first package found is kept, and one set earlier, such as the activity
        // component's in parse, stops view ids from replacing it.
        if (TextUtils.isEmpty(packageName)
                && !TextUtils.isEmpty(nodeIdPackage)
                && !excludedPackageIds.contains(nodeIdPackage)) {
            Log.d(TAG, "setPackageAndDomain: package name is `" + packageName + "`");
            setPackageName(nodeIdPackage);
        }

        String webDomain = node.getWebDomain();
        if (TextUtils.isEmpty(website) && !TextUtils.isEmpty(webDomain)) {
            // default to http scheme for older sdk version
            String scheme = "http";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && node.getWebScheme() != null) {
                scheme = node.getWebScheme();
            }
            String url = String.format("%s://%s", scheme, webDomain);
            Log.d(TAG, "setPackageAndDomain: website is `" + url + "`");
            setWebsite(url);
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public FieldCollection getFieldCollection() {
        return fieldCollection;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUri() {
        Log.i(TAG, "Enter getUri()");

        if (!TextUtils.isEmpty(uri)) {
            return uri;
        }

        boolean isWebsiteEmpty = TextUtils.isEmpty(website);
        if (isWebsiteEmpty && TextUtils.isEmpty(packageName)) {
            uri = null;
        } else if (!isWebsiteEmpty) {
            uri = website;
        } else {
            uri = AutofillConstants.AndroidAppProtocol + packageName;
        }

        Log.i(TAG, "getUri() returns `" + uri + "`");
        return uri;
    }

    public String getWebsite() {
        return website;
    }

    /**
     * The activity package is set before the tree walk so it takes priority over view id packages,
     * and the first window's title is used only when neither a package nor a website was found.
     */
    public void parse() {
        Log.i(TAG, "Enter parse");

        ComponentName activityComponent = assistStructure.getActivityComponent();
        if (activityComponent != null && !TextUtils.isEmpty(activityComponent.getPackageName())) {
            setPackageName(activityComponent.getPackageName());
        }

        String titlePackageId = null;
        int nodeCount = assistStructure.getWindowNodeCount();
        for (int i = 0; i < nodeCount; i++) {
            AssistStructure.WindowNode node = assistStructure.getWindowNodeAt(i);
            if (i == 0) {
                titlePackageId = getTitlePackageId(node);
            }
            parseNode(node.getRootViewNode());
        }

        if (TextUtils.isEmpty(packageName) && TextUtils.isEmpty(website)) {
            setPackageName(titlePackageId);
        }

        // Keeps the website only for packages in the browser collections of AutofillHelpers; for
        // any other app it is cleared, which also resets the cached URI.
        if (!AutofillHelpers.TrustedBrowsers.contains(packageName) &&
            !AutofillHelpers.CompatBrowsers.contains(packageName)) {
            setWebsite(null);
        }
    }

    public void setPackageName(String packageId) {
        Log.i(TAG, "Enter setPackageName: " + packageId);

        // Clearing the package invalidates the cached URI so getUri recomputes it; a non-empty
        // value leaves the cache untouched.
        if (TextUtils.isEmpty(packageId)) {
            uri = null;
        }

        packageName = packageId;
    }

    public void setWebsite(String site) {
        Log.i(TAG, "Enter setWebsite: " + site);

        if (TextUtils.isEmpty(site)) {
            uri = null;
        }

        website = site;
    }

    /**
     * True only when getUri is non-empty, that URI is not in AutofillHelpers.blocklistedUris,
     * fieldCollection reports fillable, and the URI is not in the user blocklist from state; the
     * user list is consulted only after the other three pass.
     */
    public boolean shouldAutofill(AppState state) {
        Log.i(TAG, "Enter shouldAutofill");

        String uri = getUri();
        boolean _uriNotEmpty = !TextUtils.isEmpty(uri);
        Log.v(TAG, "_uriNotEmpty = " + _uriNotEmpty);

        boolean _uriNotBlocked = !AutofillHelpers.blocklistedUris.contains(uri);
        Log.v(TAG, "_uriNotBlocked = " + _uriNotBlocked);

        boolean _isFillable = fieldCollection != null && fieldCollection.isFillable();
        Log.v(TAG, "_isFillable = " + _isFillable);

        boolean _fillable = _uriNotEmpty && _uriNotBlocked && _isFillable ? true : false;
        if (_fillable) {
            // Not blocklisted by users
            List<String> blocklistedUris = state.getAutofillBlocklistedUris();
            if (blocklistedUris != null && blocklistedUris.size() > 0) {
                HashSet<String> blocklistedUrisSet = new HashSet<>(blocklistedUris);
                _fillable = !blocklistedUrisSet.contains(this.getUri());
            }
        } else {
            Log.v(TAG, "_fillable = " + _fillable);
        }

        return _fillable;
    }
}
