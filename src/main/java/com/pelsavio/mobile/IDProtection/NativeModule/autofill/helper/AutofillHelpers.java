/*
 * Builds Android autofill responses for one fill request. getFillDataItems picks matching secrets
 * from SecretStore depending on whether the parsed fields are for a login, a card or an identity.
 * createFillResponse turns those secrets into one Dataset per item, then adds a final dataset that
 * opens AutofillContainerActivity. Each dataset carries a RemoteViews overlay and, on Android R
 * and later, an inline suggestion built from the request's presentation specs. addSaveInfo can
 * then attach SaveInfo to the same response builder. The static package-name sets classify
 * browsers, and the counter pendingIntentId gives each activity PendingIntent built here its own
 * request code.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.autofill.helper;

import android.app.PendingIntent;
import android.app.slice.Slice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BlendMode;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.service.autofill.Dataset;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.InlinePresentation;
import android.service.autofill.SaveInfo;
import android.text.TextUtils;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillValue;
import android.view.inputmethod.InlineSuggestionsRequest;
import android.widget.RemoteViews;
import android.widget.inline.InlinePresentationSpec;

import androidx.autofill.inline.UiVersions;
import androidx.autofill.inline.v1.InlineSuggestionUi;

import com.pelsavio.mobile.IDProtection.NativeModule.autofill.model.FieldCollection;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.model.FillDataItem;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.model.LoginData;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.model.SaveDataType;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.model.SecretType;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.ui.AutofillContainerActivity;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.utils.IntentUtil;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log;
import com.pelsavio.mobile.IDProtection.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

public class AutofillHelpers {
    private static final String TAG = "[IDP][Autofill][Helpers]";
    /**
     * Incremented before each activity PendingIntent is created. Intent equality ignores extras,
     * so without distinct request codes FLAG_CANCEL_CURRENT would cancel the intent already held
     * by an earlier dataset. The counter is never reset.
     */
    private static int pendingIntentId;
    /**
     * Package names checked only by isBrowser in this code. The set is public, static and mutable,
     * so entries added at run time affect every later check.
     */
    public static HashSet<String> TrustedBrowsers = new HashSet<String>() {
        {
            add("com.duckduckgo.mobile.android");
            add("com.google.android.googlequicksearchbox");
            add("org.mozilla.focus");
            add("org.mozilla.focus.beta");
            add("org.mozilla.focus.nightly");
            add("org.mozilla.klar");
        }
    };
    /**
     * Package names counted by isBrowser. addSaveInfo also treats a request from any of these
     * packages as compatibility mode, even when the request flag is absent.
     */
    public static HashSet<String> CompatBrowsers = new HashSet<String>() {
        {
            add("alook.browser");
            add("com.android.browser");
            add("app.vanadium.browser");
            add("com.amazon.cloud9");
            add("com.android.chrome");
            add("com.android.htmlviewer");
            add("com.avast.android.secure.browser");
            add("com.avg.android.secure.browser");
            add("com.brave.browser");
            add("com.brave.browser_beta");
            add("com.brave.browser_default");
            add("com.brave.browser_dev");
            add("com.brave.browser_nightly");
            add("com.chrome.beta");
            add("com.chrome.canary");
            add("com.chrome.dev");
            add("com.cookiegames.smartcookie");
            add("com.cookiejarapps.android.smartcookieweb");
            add("com.ecosia.android");
            add("com.google.android.apps.chrome");
            add("com.google.android.apps.chrome_dev");
            add("com.google.android.captiveportallogin");
            add("com.iode.firefox");
            add("com.jamal2367.styx");
            add("com.kiwibrowser.browser");
            add("com.kiwibrowser.browser.dev");
            add("com.lemurbrowser.exts");
            add("com.microsoft.emmx");
            add("com.microsoft.emmx.beta");
            add("com.microsoft.emmx.canary");
            add("com.microsoft.emmx.dev");
            add("com.mmbox.browser");
            add("com.mmbox.xbrowser");
            add("com.mycompany.app.soulbrowser");
            add("com.naver.whale");
            add("com.neeva.app");
            add("com.opera.browser");
            add("com.opera.browser.beta");
            add("com.opera.gx");
            add("com.opera.mini.native");
            add("com.opera.mini.native.beta");
            add("com.opera.touch");
            add("com.qflair.browserq");
            add("com.qwant.liberty");
            add("com.rainsee.create");
            add("com.sec.android.app.sbrowser");
            add("com.sec.android.app.sbrowser.beta");
            add("com.stoutner.privacybrowser.free");
            add("com.stoutner.privacybrowser.standard");
            add("com.vivaldi.browser");
            add("com.vivaldi.browser.snapshot");
            add("com.vivaldi.browser.sopranos");
            add("com.yandex.browser");
            add("com.yjllq.internet");
            add("com.yjllq.kito");
            add("com.yujian.ResideMenuDemo");
            add("com.z28j.feel");
            add("idm.internet.download.manager");
            add("idm.internet.download.manager.adm.lite");
            add("idm.internet.download.manager.plus");
            add("io.github.forkmaintainers.iceraven");
            add("mark.via");
            add("mark.via.gp");
            add("net.dezor.browser");
            add("net.slions.fulguris.full.download");
            add("net.slions.fulguris.full.download.debug");
            add("net.slions.fulguris.full.playstore");
            add("net.slions.fulguris.full.playstore.debug");
            add("org.adblockplus.browser");
            add("org.adblockplus.browser.beta");
            add("org.bromite.bromite");
            add("org.bromite.chromium");
            add("org.chromium.chrome");
            add("org.codeaurora.swe.browser");
            add("org.gnu.icecat");
            add("org.mozilla.fenix");
            add("org.mozilla.fenix.nightly");
            add("org.mozilla.fennec_aurora");
            add("org.mozilla.fennec_fdroid");
            add("org.mozilla.firefox");
            add("org.mozilla.firefox_beta");
            add("org.mozilla.reference.browser");
            add("org.mozilla.rocket");
            add("org.torproject.torbrowser");
            add("org.torproject.torbrowser_alpha");
            add("org.ungoogled.chromium.extensions.stable");
            add("org.ungoogled.chromium.stable");
            add("us.spotco.fennec_dos");
        }
    };
    public static HashSet<String> blocklistedUris = new HashSet<String>() {
        {
            add("androidapp://android");
            add("androidapp://com.android.settings");
            add("androidapp://com.pelsavio.mobile.IDProtection");
            add("androidapp://com.pelsavio.mobile.IDProtection.jp");
            add("androidapp://com.oneplus.applocker");
        }
    };

    /**
     * True when the package is in either set. A null or unknown name gives false.
     */
    public static boolean isBrowser(String packageName) {
        return TrustedBrowsers.contains(packageName) || CompatBrowsers.contains(packageName);
    }

    /**
     * Builds the dataset for one secret in this order: an overlay row, an inline chip when on R or
     * later with a usable spec, optional authentication, then the field values from fillDataItem.
     * Returns null when applyToFields returns false, and createFillResponse skips such datasets.
     */
    public static Dataset buildDataset(Context context, FieldCollection fieldCollection, FillDataItem fillDataItem, boolean forceAuthentication, InlinePresentationSpec inlinePresentationSpec) {
        InlinePresentation inlinePresentation;
        Log.d(TAG, "Enter buildDataset()");
        RemoteViews overlayPresentation = buildOverlayPresentation(fillDataItem.displayName, fillDataItem.accountName, fillDataItem.Icon, context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            inlinePresentation = buildInlinePresentation(inlinePresentationSpec, fillDataItem.displayName, fillDataItem.accountName, fillDataItem.Icon, null, context);
        } else {
            inlinePresentation = null;
        }
        Dataset.Builder builder = new Dataset.Builder(overlayPresentation);
        if (inlinePresentation != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            builder.setInlinePresentation(inlinePresentation);
        }
        // With forceAuthentication, choosing this dataset first launches AutofillContainerActivity
        // with the secret id, and the values are filled only after that authentication step.
        if (forceAuthentication) {
            Intent intent = new Intent(context, AutofillContainerActivity.class);
            intent.putExtra("autofillFramework", true);
            intent.putExtra("autofillFrameworkCipherId", fillDataItem.secretId);
            builder.setAuthentication(PendingIntent.getActivity(context, ++pendingIntentId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE).getIntentSender());
        }
        if (fillDataItem.applyToFields(fieldCollection, builder)) {
            return builder.build();
        }
        return null;
    }

    /**
     * Wraps Icon.createWithResource so that a Resources.NotFoundException yields null. The caller
     * then builds the slice without a start icon.
     */
    private static Icon createIconWithResource(Context context, int iconId) {
        try {
            return Icon.createWithResource(context, iconId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Returns null before Android R, when no spec is given, or when the spec's style lacks the v1
     * inline UI. A null pendingIntent is replaced by a one-shot service PendingIntent with an
     * empty Intent and request code 0, because the content builder takes an attribution intent.
     */
    public static InlinePresentation buildInlinePresentation(InlinePresentationSpec inlinePresentationSpec, String titleText, String subtitleText, int iconId, PendingIntent pendingIntent, Context context) {
        Slice inlinePresentationSlice;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && inlinePresentationSpec != null && (inlinePresentationSlice = createInlinePresentationSlice(inlinePresentationSpec, titleText, subtitleText, iconId, "Autofill option", pendingIntent == null ? PendingIntent.getService(context, 0, new Intent(), IntentUtil.getPortablePendingIntentFlags(PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT)) : pendingIntent, context)) != null) {
            return InlinePresentations.create(inlinePresentationSlice, inlinePresentationSpec, false);
        }
        return null;
    }

    /**
     * Builds the v1 inline suggestion slice. The content description is always set, title and
     * subtitle only when non-empty, and a start icon only for a positive resource id that
     * resolves.
     */
    public static Slice createInlinePresentationSlice(InlinePresentationSpec inlinePresentationSpec, CharSequence title, CharSequence subTitle, int iconId, CharSequence contentDescription, PendingIntent pendingIntent, Context context) {
        Bundle extras;
        InlineSuggestionUi.Content.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            extras = inlinePresentationSpec.getStyle();
        } else {
            extras = null;
        }
        // The spec's style bundle lists the inline UI versions that can be rendered. Without v1 no
        // slice can be built, so null is returned and the dataset gets no inline presentation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !UiVersions.getVersions(extras).contains("androidx.autofill.inline.ui.version:v1")) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            builder = InlineSuggestionUi.newContentBuilder(pendingIntent).setContentDescription(contentDescription);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(subTitle)) {
            builder.setSubtitle(subTitle);
        }
        if (iconId > 0) {
            Icon iconWithResource = createIconWithResource(context, iconId);
            if (iconWithResource != null) {
                // BlendMode.DST keeps the destination pixels, so any tint applied to this icon has
                // no visible effect and the app logo keeps its own colors. Every other icon stays
                // tintable.
                if (iconId == R.drawable.ic_autofill_logo && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    iconWithResource.setTintBlendMode(BlendMode.DST);
                }
                builder.setStartIcon(iconWithResource);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return builder.build().getSlice();
        }
        return null;
    }

    /**
     * Fills the autofill_login_item layout with a title, the account text and an image resource.
     * The views belong to the app's own package so the autofill UI can inflate them outside this
     * process.
     */
    public static RemoteViews buildOverlayPresentation(String showUserInfo, String accountText, int imgResId, Context context) {
        String packageName = context.getPackageName();
        RemoteViews remoteViews = new RemoteViews(packageName, R.layout.autofill_login_item);
        remoteViews.setTextViewText(R.id.user_suggestion_item_title, showUserInfo);
        remoteViews.setTextViewText(R.id.user_suggestion_item_account, accountText);
        remoteViews.setImageViewResource(R.id.icon, imgResId);
        return remoteViews;
    }

    /**
     * Builds the last dataset of every response; it always requires authentication and opens
     * AutofillContainerActivity with the fill type and the page URI. The fill type is chosen in
     * the order login, card, identity, and a login also passes the field ids and the hint mapping.
     * Returns null when the fields fit none of the three types.
     */
    public static Dataset buildVaultDataset(Context context, FieldCollection fieldCollection, List<FillDataItem> itemList, String webUri, boolean authRequired, List<InlinePresentationSpec> inlineSpecs) {
        InlinePresentationSpec inlinePresentationSpec;
        InlinePresentation inlinePresentation;
        Intent intent = new Intent(context, AutofillContainerActivity.class);
        intent.putExtra("autofillFramework", true);
        if (fieldCollection.isFillableForLogin()) {
            intent.putExtra("autofillFrameworkFillType", SecretType.Login.ordinal());
            intent.putExtra("autofillFrameworkFillIds", fieldCollection.getAutofillIdsArray());
            intent.putExtra("autofillFrameworkHintToFillIds", fieldCollection.getHintToFieldArray());
        } else if (fieldCollection.isFillableForCard()) {
            intent.putExtra("autofillFrameworkFillType", SecretType.CreditCard.ordinal());
        } else if (fieldCollection.isFillableForIdentity()) {
            intent.putExtra("autofillFrameworkFillType", SecretType.Identity.ordinal());
        } else {
            return null;
        }
        intent.putExtra("autofillFrameworkUri", webUri);
        // AppState receives the URI as query hint only when at least one item matched. A null or
        // empty list sets the hint to an empty string.
        if (itemList != null && !itemList.isEmpty()) {
            AppState.setQueryHint(webUri);
        } else {
            AppState.setQueryHint("");
        }
        // The same PendingIntent serves both the inline chip and the dataset's authentication.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, ++pendingIntentId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The overlay puts the common suggestion string as its title and the locked or open-vault
        // string beneath it. The inline chip built below swaps these two strings.
        RemoteViews overlayPresentation = buildOverlayPresentation(context.getString(R.string.autofill_suggestion_common), authRequired ? context.getString(R.string.autofill_vault_is_locked) : context.getString(R.string.autofill_open_my_vault), R.drawable.ic_autofill_logo, context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (inlineSpecs != null && !inlineSpecs.isEmpty()) {
                // The vault chip takes the last spec, which is the same spec createFillResponse
                // reuses for items beyond the spec count.
                inlinePresentationSpec = inlineSpecs.get(inlineSpecs.size() - 1);
            } else {
                inlinePresentationSpec = null;
            }
            String title = context.getString(authRequired ? R.string.autofill_vault_is_locked : R.string.autofill_open_my_vault);
            String subtitle = context.getString(R.string.autofill_suggestion_common);
            inlinePresentation = buildInlinePresentation(inlinePresentationSpec, title, subtitle, R.drawable.ic_autofill_logo, pendingIntent, context);
        } else {
            inlinePresentation = null;
        }
        Dataset.Builder builder = new Dataset.Builder(overlayPresentation);
        if (inlinePresentation != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            builder.setInlinePresentation(inlinePresentation);
        }
        builder.setAuthentication(pendingIntent.getIntentSender());
        // Dataset.Builder.build throws when no value is set. Setting a text value on every id from
        // the collection ties this dataset to each of those fields.
        for (AutofillId autofillId : fieldCollection.getAutofillIds()) {
            builder.setValue(autofillId, AutofillValue.forText("PLACEHOLDER"));
        }
        return builder.build();
    }

    /**
     * Returns a new list, so callers can change it without touching the static set. The order
     * follows HashSet iteration and is not fixed.
     */
    public static List<String> getBlocklistedUris() {
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(blocklistedUris);
        return arrayList;
    }

    /**
     * Chooses candidates by the field collection's type, checked in the order login, card,
     * identity. Login secrets come from SecretStore.getLoginDataByUri and go through the match
     * fallback below. Cards and identities are all stored secrets of that type, with no URI
     * filter. Each path returns a list, empty when nothing matches.
     */
    public static List<FillDataItem> getFillDataItems(Parser parser) {
        Log.i(TAG, "Enter getFillDataItems()");
        ArrayList<FillDataItem> arrayList = new ArrayList<>();
        if (parser.getFieldCollection().isFillableForLogin()) {
            List<LoginData> loginDataList = SecretStore.getLoginDataByUri(parser.getUri());
            if (loginDataList != null && loginDataList.size() != 0) {
                // Fall back step by step: url, host domain, passcard name, name fragment
                List<LoginData> matched = loginDataList.stream().filter(data -> data.urlMatched).collect(Collectors.toList());
                // Each tier runs only when the previous one matched nothing, so a better match
                // hides weaker ones. For example, one URL match plus three domain matches yields
                // just the one item.
                if (matched.isEmpty()) {
                    Log.i(TAG, "\t/no secrets match the website url");
                    matched = loginDataList.stream().filter(data -> data.serverMatched).collect(Collectors.toList());
                }
                if (matched.isEmpty()) {
                    Log.i(TAG, "\t/no secrets match the website host domain");
                    matched = loginDataList.stream().filter(data -> data.domainMatched).collect(Collectors.toList());
                }
                if (matched.isEmpty()) {
                    Log.i(TAG, "\t/no secrets match the passcard name");
                    matched = loginDataList.stream().filter(data -> data.nameMatched).collect(Collectors.toList());
                }
                // When every tier is empty the result is an empty list, not the unfiltered
                // candidates.
                if (matched.isEmpty()) {
                    Log.i(TAG, "\t/no secrets match the website name fragment");
                }
                return matched.stream().map(FillDataItem::new).collect(Collectors.toList());
            }
            Log.i(TAG, "\t/no appropriate secrets found");
            return arrayList;
        }
        if (parser.getFieldCollection().isFillableForCard()) {
            List<LoginData> allData = SecretStore.getAllData();
            if (allData != null && allData.size() != 0) {
                return allData.stream().filter(data -> data.getType() == SecretType.CreditCard).map(FillDataItem::new).collect(Collectors.toList());
            }
            return arrayList;
        }
        if (parser.getFieldCollection().isFillableForIdentity()) {
            List<LoginData> allData = SecretStore.getAllData();
            if (allData != null && allData.size() != 0) {
                return allData.stream().filter(data -> data.getType() == SecretType.Identity).map(FillDataItem::new).collect(Collectors.toList());
            }
        }
        return arrayList;
    }

    /**
     * Reads the inline specs and the suggestion limit only when inline suggestions are in use, a
     * request is given and the platform is R or later. Otherwise the specs stay null, the counts
     * stay zero and no dataset gets an inline chip. Item datasets are added first, then the vault
     * dataset, then the ids to ignore.
     */
    public static FillResponse.Builder createFillResponse(Parser parser, List<FillDataItem> itemList, boolean authRequired, boolean usingInlineSuggestion, FillRequest fillRequest) {
        List<InlinePresentationSpec> inlineSpecs;
        int maxSuggestionCount;
        int specCount;
        if (usingInlineSuggestion && fillRequest != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            InlineSuggestionsRequest inlineSuggestionsRequest = fillRequest.getInlineSuggestionsRequest();
            if (inlineSuggestionsRequest != null) {
                maxSuggestionCount = inlineSuggestionsRequest.getMaxSuggestionCount();
                inlineSpecs = inlineSuggestionsRequest.getInlinePresentationSpecs();
            } else {
                inlineSpecs = null;
                maxSuggestionCount = 0;
            }
            if (inlineSpecs != null) {
                specCount = inlineSpecs.size();
            } else {
                specCount = 0;
            }
        } else {
            inlineSpecs = null;
            maxSuggestionCount = 0;
            specCount = 0;
        }
        FillResponse.Builder builder = new FillResponse.Builder();
        if (itemList != null && !itemList.isEmpty()) {
            int size = itemList.size();
            // Example: a limit of 5 with 8 items gives 4 item datasets plus the vault one, and a
            // limit of 1 gives no item datasets. A limit of 0 means there is no inline request, so
            // every item gets a dataset.
            if (maxSuggestionCount > 0) {
                // One inline slot is kept for the vault dataset
                size = Math.min(size, maxSuggestionCount - 1);
            }
            for (int index = 0; index < size; index++) {
                InlinePresentationSpec inlinePresentationSpec;
                if (inlineSpecs != null) {
                    // Specs are matched to items by position, and the last spec repeats for the
                    // rest. With 2 specs, items 0 and 1 use their own specs and every later item
                    // uses spec 1.
                    if (index < specCount) {
                        inlinePresentationSpec = inlineSpecs.get(index);
                    } else {
                        inlinePresentationSpec = inlineSpecs.get(specCount - 1);
                    }
                } else {
                    inlinePresentationSpec = null;
                }
                // authRequired is passed as forceAuthentication, so when it is true each item
                // dataset opens the activity before filling.
                Dataset dataset = buildDataset(parser.getApplicationContext(), parser.getFieldCollection(), itemList.get(index), authRequired, inlinePresentationSpec);
                if (dataset != null) {
                    builder.addDataset(dataset);
                }
            }
        }
        // The vault dataset is added even when itemList is null or empty, and it receives the full
        // spec list so it can pick the last spec.
        builder.addDataset(buildVaultDataset(parser.getApplicationContext(), parser.getFieldCollection(), itemList, parser.getUri(), authRequired, inlineSpecs));
        // Fields reported as ignored do not trigger a new fill request when they gain focus.
        builder.setIgnoredIds(parser.getFieldCollection().getIgnoreAutofillIds().toArray(new AutofillId[0]));
        return builder;
    }

    /**
     * Attaches SaveInfo so the system can offer to save what the user entered. Compatibility mode
     * holds when, on Android Q or later, the request carries FLAG_COMPATIBILITY_MODE_REQUEST, or
     * when the package is in CompatBrowsers. In that mode login data gets no SaveInfo at all.
     */
    public static void addSaveInfo(Parser parser, FillRequest fillRequest, FillResponse.Builder responseBuilder, FieldCollection fieldCollection) {
        boolean compatibilityMode;
        // Compatibility mode: a compat-mode request or a known compat browser
        if (((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || fillRequest == null || (fillRequest.getFlags() & FillRequest.FLAG_COMPATIBILITY_MODE_REQUEST) != FillRequest.FLAG_COMPATIBILITY_MODE_REQUEST) && !CompatBrowsers.contains(parser.getPackageName())) ? false : true) {
            if (fieldCollection.getSaveType() == SaveDataType.Login) {
                return;
            }
            compatibilityMode = true;
        } else {
            compatibilityMode = false;
        }
        AutofillId[] requiredSaveFields = fieldCollection.getRequiredSaveFields();
        // Nothing is attached for the Generic type or when there is no required field, because
        // SaveInfo.Builder rejects an empty required-id array.
        if (fieldCollection.getSaveType() != SaveDataType.Generic && requiredSaveFields.length != 0) {
            SaveInfo.Builder builder = new SaveInfo.Builder(fieldCollection.getSaveTypeToInt(), requiredSaveFields);
            AutofillId[] optionalSaveIds = fieldCollection.getOptionalSaveIds();
            if (optionalSaveIds.length > 0) {
                builder.setOptionalIds(optionalSaveIds);
            }
            if (compatibilityMode) {
                // In compatibility mode the save is triggered once all tracked views become
                // invisible, not only when the autofill session ends.
                builder.setFlags(SaveInfo.FLAG_SAVE_ON_ALL_VIEWS_INVISIBLE);
            }
            responseBuilder.setSaveInfo(builder.build());
        }
    }

    public static Parser getParserInstance() {
        return Parser.getInstance();
    }
}
