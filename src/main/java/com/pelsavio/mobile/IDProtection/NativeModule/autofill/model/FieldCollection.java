/*
 * Sorts the autofill fields of one screen into login roles and turns them into the ids and values
 * used when saving. add() takes each Field once by tracking id and files it under a hint: either
 * the first hint the field declares, or "username" or "password" guessed from its HTML element,
 * hint text and id entry. Text that looks like search, comment, address or payment input is not
 * guessed at all. getPasswordFields() and getUsernameFields() build cached lists from that map,
 * falling back to input-type and keyword checks, and add() drops both caches. isFillableForLogin()
 * reads those two lists, and the save type, save ids and getSavedItem() go through it, so calling
 * them also fills the caches.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.autofill.model;

import android.service.autofill.SaveInfo;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewStructure;
import android.view.autofill.AutofillId;

import com.pelsavio.mobile.IDProtection.NativeModule.autofill.helper.AutofillHelpers;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.helper.Parser;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class FieldCollection {
    private static final String TAG = "[IDP][Autofill][FieldCollection]";
    /**
     * Cached result of getPasswordFields(); add() sets it to null when a new field arrives, and
     * the getters treat null or empty as not yet computed.
     */
    private List<Field> passwordFields = new ArrayList<>();
    /**
     * Cached result of getUsernameFields(), dropped by add() in the same way as passwordFields.
     */
    private List<Field> usernameFields = new ArrayList<>();
    /**
     * Lower-case substrings that make fieldIsPassword() reject a field whose id entry or hint
     * contains them; an id entry "searchPassword" lowercases to "searchpassword", which contains
     * "search".
     */
    private final Set<String> ignoreSearchTerms = new HashSet<String>() {
        {
            add("search");
            add("find");
            add("recipient");
            add("edit");
        }
    };

    /**
     * Substrings for fieldHasUsernameTerms(), matched against the lower-cased id entry and hint,
     * so "userEmail" matches through "email".
     */
    private final Set<String> usernameTerms = new HashSet<String>() {
        {
            add("email");
            add("phone");
            add("username");
        }
    };

    /**
     * Substrings for fieldHasPasswordTerms(), the last fallback of getPasswordFields(); "pwd" is
     * not among them, so an id entry "user_pwd" does not match here.
     */
    private final Set<String> passwordTerms = new HashSet<String>() {
        {
            add("password");
            add("pswd");
            add("paswd");
            add("passwd");
        }
    };

    /**
     * Autofill id of every accepted field, in the order add() accepted them.
     */
    private List<AutofillId> autofillIds = new ArrayList<>();
    /**
     * getPasswordFields() and getUsernameFields() only consult hintToFieldsMap when this set is
     * non-empty.
     */
    private Set<String> hints = new HashSet<>();// use for hints and fields mapping identify
    /**
     * Hints taken from fields that were focused when added; isFillableForLogin() checks this set
     * before anything else.
     */
    private Set<String> focusedHints = new HashSet<>();
    /**
     * Tracking ids already seen; add() ignores a field whose tracking id is here.
     */
    private Set<String> fieldTrackingIds = new HashSet<>();
    /**
     * All accepted fields in arrival order; the username and password fallbacks scan this list and
     * some of them pick by position.
     */
    private List<Field> fields = new ArrayList<>();
    private List<String> idEntries = new ArrayList<>();
    /**
     * Each key lists the fields filed under it in arrival order; a field sits under at most one
     * key, because add() files it under a single hint.
     */
    private Map<String, List<Field>> hintToFieldsMap = new HashMap<>();
    private List<AutofillId> ignoreAutofillIds = new ArrayList<>();

    /**
     * Tries the fields under the hint in arrival order and returns the first non-empty value. It
     * gives "" rather than null when the hint is missing or no field has a value, which lets
     * getSavedItem() call toString() on the result.
     */
    private String getFieldValue(String hint, boolean isYearFormat) {
        if (hintToFieldsMap.containsKey(hint)) {
            List<Field> fields = hintToFieldsMap.get(hint);
            if (fields != null) {
                for (Field field : fields) {
                    String value = getFieldValue(field, isYearFormat);
                    if (value != null && !TextUtils.isEmpty(value)) {
                        return value;
                    }
                }
            }
        }
        return "";
    }
    /**
     * Trims and lower-cases the text, then tests password keys before username keys. "user
     * password" becomes "password", while "passport number" loses "passport" in the password test
     * and becomes "username" through "number". A match is also added to hints; empty text gives ""
     * and changes nothing.
     */
    private String guessHint(String search) {
        String hint = "";
        if (TextUtils.isEmpty(search)) {
            return hint;
        }
        search=search.trim().toLowerCase();
        if (isPasswordHint(search)) {
            hint = "password";
            hints.add(hint);
        } else if (isUserIdHint(search)) {
            hint = "username";
            hints.add(hint);
        }
        return hint;
    }
    /**
     * Picks the first kind of value present: text, then date, then toggle; null when the field is
     * null or has none. The list conversion needs a non-empty text value, a list-type field and
     * isYearFormat set, which getSavedItem() passes only for the expiration month.
     */
    private String getFieldValue(Field field, boolean isYearFormat) {
        if (field == null) {
            return null;
        }
        if (!TextUtils.isEmpty(field.getTextValue())) {
            if (field.getAutofillType() == android.view.View.AUTOFILL_TYPE_LIST && field.getListValue() != null && isYearFormat) {
                // With 13 options the selected index is returned unchanged, so index 3 gives "3";
                // with 12 options index 2 gives "3". Any other option count falls through to the
                // text value.
                if (field.getAutofillOptions().size() == 13) {
                    return String.valueOf(field.getListValue());
                } else if (field.getAutofillOptions().size() == 12) {
                    // zero-based list index to one-based value
                    int value = field.getListValue() + 1;
                    return String.valueOf(value);
                }
            }
            return field.getTextValue();
        } else if (field.getDateValue() != null) {
            return String.valueOf(field.getDateValue());
        } else if (field.getToggleValue() != null) {
            return String.valueOf(field.getToggleValue());
        } else {
            return null;
        }
    }

    private String guessHint(int inputType) {
        String result = "";
        // ignore the TYPE_CLASS_TEXT bit
        int variation = inputType & ~android.text.InputType.TYPE_CLASS_TEXT;
        switch (variation) {
            case android.text.InputType.TYPE_NULL:
            case android.text.InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT:
            case android.text.InputType.TYPE_TEXT_VARIATION_PHONETIC:
            case android.text.InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
            case android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
            case android.text.InputType.TYPE_TEXT_VARIATION_PERSON_NAME:
                hints.add("username");
                result = "username";
                break;
            case android.text.InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD:
            case android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD:
            case android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                hints.add("password");
                result = "password";
                break;
        }
        return result;
    }

    /**
     * True when every bit of bitMask is set in inputType, not only when the values are equal; a
     * web password variation includes the password bit, so the test against
     * TYPE_TEXT_VARIATION_PASSWORD holds for it.
     */
    private boolean containsBitMask(int inputType, int bitMask) {
        return (inputType & bitMask) == bitMask;
    }

    /**
     * Keyword test used as the last password fallback: the id entry or the hint contains one of
     * passwordTerms.
     */
    private boolean fieldHasPasswordTerms(Field field) {
        return valueContainsAnyTerms(field.getIdEntry(), passwordTerms) ||
                valueContainsAnyTerms(field.getHint(), passwordTerms);
    }

    /**
     * The id entry or the hint contains one of usernameTerms.
     */
    private boolean fieldHasUsernameTerms(Field field) {
        return valueContainsAnyTerms(field.getIdEntry(), usernameTerms) ||
                valueContainsAnyTerms(field.getHint(), usernameTerms);
    }

    /**
     * Checks run in this order: input-type variation, multi-line exclusion, HTML type attribute,
     * search-term exclusion, then username exclusion. The variation is compared whole, because
     * variations such as web edit text share the password bit.
     */
    private boolean fieldIsPassword(Field field) {
        // Masking with TYPE_MASK_VARIATION drops the class and flag bits, so a text password with
        // extra flags set still equals TYPE_TEXT_VARIATION_PASSWORD.
        int variation = field.getInputType() & android.text.InputType.TYPE_MASK_VARIATION;
        boolean isPasswordField = variation == android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD ||
                variation == android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD ||
                variation == android.text.InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;

        // a multi-line text field is not a password field.
        if (isPasswordField)
            isPasswordField = !(containsBitMask(field.getInputType(), android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD) &&
                    containsBitMask(field.getInputType(), android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE));

        // Check HTML for type="password"
        if (!isPasswordField) {
            // An input tag whose type attribute equals "password" returns true at once, so such a
            // field skips the search-term and username exclusions below; the tag and both strings
            // are compared case-sensitively.
            if (field.getHtmlInfo() != null && "input".equals(field.getHtmlInfo().getTag())) {
                List<Pair<String, String>> pairs = field.getHtmlInfo().getAttributes();
                if (pairs != null && !pairs.isEmpty()) {
                    for (Pair<String, String> attribute : pairs) {
                        String attr = attribute.first;
                        String val = attribute.second;
                        if ("type".equals(attr) && "password".equals(val)) {
                            return true;
                        }
                    }
                }
            }
        }

        // skip search-like fields
        if(isPasswordField) {
            // A password-typed field with the hint "Edit note" is rejected here, because the
            // lower-cased hint contains "edit".
            isPasswordField = !(valueContainsAnyTerms(field.getIdEntry(), ignoreSearchTerms) ||
                    valueContainsAnyTerms(field.getHint(), ignoreSearchTerms));
        }

        // a field that looks like a username is not a password field.
        if (isPasswordField && fieldIsUsername(field))
            isPasswordField = false;

        return isPasswordField;
    }

    /**
     * True for an input type whose bits include the web email address variation, or when the id
     * entry or hint holds a usernameTerms entry. fieldIsPassword() uses it as a veto and
     * getUsernameFields() as its last fallback.
     */
    private boolean fieldIsUsername(Field field) {
        return containsBitMask(field.getInputType(), android.text.InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) ||
                fieldHasUsernameTerms(field);
    }

    /**
     * True if any listed hint is in focusedHints; an empty array gives false.
     */
    private boolean focusedHintsContain(String[] hints) {
        for (String hint : hints) {
            if (focusedHints.contains(hint)) {
                return true;
            }
        }
        return false;
    }

    /**
     * <p>
     * Used for loginField finding.
     * This function will check html <input type="password"> or <input type="text">,
     * and output the name of the text element.
     * </p>
     *
     * @param html MUST be the html data structure
     * @return "password" if type="password" is found, else the name of <input type="text">,
     * or empty string("") if nothing is found.
     */
    private String getHtmlElementForLogin(ViewStructure.HtmlInfo html) {
        // Attribute names are compared ignoring case, but the value must be exactly "password" in
        // the first pass, while "text" may be in any case in the second.
        if (html == null || html.getAttributes() == null) {
            return "";
        }
        List<Pair<String, String>> attributes = html.getAttributes();
        int attrCount = attributes.size();

        // find <input type="password">
        Log.v(TAG, "To find type==`password`");
        for (int i = 0; i < attrCount; i++) {
            Pair<String, String> attribute = attributes.get(i);
            Log.v(TAG, "\tHTML attr: (name: " + attribute.first + ", value: " + attribute.second + ")");
            if ("type".equalsIgnoreCase(attribute.first) && "password".equals(attribute.second)) {
                Log.d(TAG, "==> Found type==`password`");
                return "password";
            }
        }

        // find <input type="text"> and return its name
        Log.v(TAG, "To find type==`text` and return its `name`");
        // The name attribute is only looked for after the type attribute in list order. With
        // attributes (type, text), (name, login_email) the result is "login_email"; a name listed
        // before type gives "". The caller turns a null result into "".
        for (int i = 0; i < attrCount; i++) {
            Pair<String, String> attribute = attributes.get(i);
            Log.v(TAG, "\tHTML attr: (name: " + attribute.first + ", value: " + attribute.second + ")");
            if ("type".equalsIgnoreCase(attribute.first) && "text".equalsIgnoreCase(attribute.second)) {
                for (int j = i + 1; j < attrCount; j++) {
                    Pair<String, String> attr = attributes.get(j);
                    if ("name".equalsIgnoreCase(attr.first)) {
                        Log.d(TAG, "==> Found type==`text` and its name==" + attr.second);
                        return attr.second;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Used by add() for fields that declare no hints. The hint text, id entry and HTML result each
     * act as a veto: if any holds a non-login key, no hint is guessed and the field stays out of
     * hintToFieldsMap, though add() has already listed it in fields.
     */
    private void guessHintAndAddField(Field field) {
        String idEntry = field.getIdEntry() != null ? field.getIdEntry() : "";
        String hint = field.getHint() != null ? field.getHint() : "";
        // The HTML result goes through the same veto and guess as the hint and id entry; a text
        // input named "login_email" becomes "username" through "login".
        String html = getHtmlElementForLogin(field.getHtmlInfo());
        html = html != null ? html : "";
        String guessedHint = "";
        boolean isLoginField = true;

        if (isNonLoginField(hint)) {
            isLoginField = false;
            Log.i(TAG, "\t/'" + hint + "' is not a login field");
        }
        if (isNonLoginField(idEntry)) {
            isLoginField = false;
            Log.i(TAG, "\t/'" + idEntry + "' is not a login field");
        }
        if (isNonLoginField(html)) {
            isLoginField = false;
            Log.i(TAG, "\t/'" + html + "' is not a login field");
        }

        // The three sources are tried in turn and the first non-empty guess wins; only the
        // position of the HTML result depends on whether the package is a browser.
        if (isLoginField){
            Parser parser = AutofillHelpers.getParserInstance();
            String packageName = "";
            // When no parser is configured the package name stays empty and the guessing still
            // goes on.
            if (parser != null) {
                packageName = parser.getPackageName();
            } else {
                Log.e(TAG, "AutofillHelpers.getParserInstance() == NULL, need to be configured first.");
            }

            // Outside a browser the HTML element is tried first.
            if (!AutofillHelpers.isBrowser(packageName) && TextUtils.isEmpty(guessedHint)) {
                if (!TextUtils.isEmpty(html)) {
                    guessedHint = guessHint(html);
                    if (!TextUtils.isEmpty(guessedHint))
                        Log.i(TAG, "\t/'" + html + "' is guessed as a " + guessedHint);
                }
            }

            if (TextUtils.isEmpty(guessedHint)) {
                if (!TextUtils.isEmpty(hint)) {
                    guessedHint = guessHint(hint);
                    if (!TextUtils.isEmpty(guessedHint))
                        Log.i(TAG, "\t/'" + hint + "' is guessed as a " + guessedHint);
                }
            }

            if (TextUtils.isEmpty(guessedHint)) {
                if (!TextUtils.isEmpty(idEntry)) {
                    guessedHint = guessHint(idEntry);
                    if (!TextUtils.isEmpty(guessedHint))
                        Log.i(TAG, "\t/'" + idEntry + "' is guessed as a " + guessedHint);
                }
            }

            // In a browser the HTML element is tried last.
            if (AutofillHelpers.isBrowser(packageName) && TextUtils.isEmpty(guessedHint)) {
                if (!TextUtils.isEmpty(html)) {
                    guessedHint = guessHint(html);
                    if (!TextUtils.isEmpty(guessedHint))
                        Log.i(TAG, "\t/'" + html + "' is guessed as a " + guessedHint);
                }
            }
        }

        // add to set
        if (!TextUtils.isEmpty(guessedHint)) {
            // guessHint() already added the hint to hints; the field is then filed under it, and
            // the list is created on first use of that hint.
            hints.add(guessedHint);
            if (field.isFocused()) {
                focusedHints.add(guessedHint);
            }
            if (!hintToFieldsMap.containsKey(guessedHint)) {
                hintToFieldsMap.put(guessedHint, new ArrayList<>());
            }
            try {
                hintToFieldsMap.get(guessedHint).add(field);
            } catch (NullPointerException e) {
                Log.e(TAG, "/hintToFieldsMap.get(hint) should not be a `null`.");
            }
        }
    }

    /**
     * Plain substring test on the trimmed, lower-cased text against keys for search, comment,
     * address, post, payment and input-method boxes, so "zip_code" matches "zip". The input must
     * not be null; guessHintAndAddField() replaces null with "" before calling.
     */
    private boolean isNonLoginField(String input) {
        input = input.trim().toLowerCase();
        String[] nonLoginKeys = {
                "url", "bar", "search", "query", "keyword", "find", // address bar
                "item", "look", "what", // desktop search bar
                "comment", "note", "write", "something", "say", "message", "feedback", // comment box
                "location", "zip", "postal", "city", "state", // address bar
                "title", "description", "subject", "details", // post box
                "amount", "quantity", // payment box
                "ime", "disable", // disable something
                // Japanese
                "検索", "クエリ", "探す", "キーワード", "アイテム", "何探し", // search bar
                "コメント", "メモ", "追加", "何か", "書く", "言う", "メッセージ", "フィードバック", // comment box
                "住所", "場所", "郵便", "市", "州", "都道", "府縣", // address bar
                "タイトル", "説明", "件名", "詳細", // post box
                "金額", "数量", // payment box
                // Chinese
                "搜尋", "網址", "搜索", "查詢", "查找", "關鍵字", "物品", "什麼", // search bar
                "評論", "備註", "什麼", "留言", "反饋", // comment box
                "位置", "郵編", "郵遞區號", "郵政編碼", "縣", "市", "省", "區", // address bar
                "標題", "描述", "主題", "詳情", // post box
                "金額", "數量",  // payment
                "輸入法", "關閉" // disable something
        };
        for (String key : nonLoginKeys) {
            if (input.contains(key)) {
                Log.i(TAG, "/isNonLoginField():" + input + "\tcontains '" + key + "'");
                return true;
            }
        }
        return false;
    }

    /**
     * Substring test against the keys below after trimming and lower-casing, so "Enter PIN"
     * matches through "pin"; null or empty text gives false.
     */
    private boolean isPasswordHint(String hint) {
        if (TextUtils.isEmpty(hint)) {
            return false;
        }
        // "passport" holds the key "pass" but names an id, which isUserIdHint knows.
        hint = hint.trim().toLowerCase().replace("passport", "");
        String[] passwordHints = {
                "pin",
                "password", "passwd", "pswd", "pwd",
                "pass", "pword",
                "passcode",
                "pw",
                "passphrase", "secret", "phrase",
                "パスワード", "ぱすわーど", // password
                "パスコード", "ぱすこーど", // passcode
                "パスフレーズ", "ぱすふれーず", // passphrase
                "秘密", "ひみつ", // secret
                "密碼", "通行碼", "密語", "口令", "秘密" // password
        };
        for (String key : passwordHints) {
            if (hint.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Substring test after trimming and lower-casing, so "Mail address" matches "mail address".
     * Because guessHint() runs isPasswordHint() first, this only decides text that has no password
     * key.
     */
    private boolean isUserIdHint(String hint) {
        if (TextUtils.isEmpty(hint)) {
            return false;
        }
        hint = hint.trim().toLowerCase();
        String[] usernameHints = {
                "number", "user", "account", "id", "login", "signin", "sign in", "phone", "name", "email", "passport", "mail address", "tel",
                "番号", "ばんごう", // number
                "ユーザー", "ゆーざー", // user
                "アカウント", "あかうんと", // account
                "ID", "アイディー", //id
                "ログイン", "ろぐいん", // login
                "サインイン", "さいんいん", // signin
                "サインイン", "さいんいん", // signin (secondary)
                "電話", "でんわ", // phone
                "名前", "なまえ", // name
                "メール", "めーる", // email
                "パスポート", "ぱすぽーと", // passport
                "號碼", // number
                "用戶", // user
                "賬號", // account
                "帳號", // account (traditional)
                "識別碼", // id
                "ID", //id
                "身分證", // passport
                "護照", // passport
                "登錄", "登入", // login
                "電話", // phone
                "名稱", // name
                "電子郵件", // email
        };
        for (String key : usernameHints) {
            if (hint.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lower-cases the value without trimming it and matches any substring; the term sets passed in
     * are all lower case. A null or empty value gives false.
     */
    private boolean valueContainsAnyTerms(String value, Set<String> terms) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        value = value.toLowerCase();
        for (String term : terms) {
            if (value.contains(term))
                return true;
        }
        return false;
    }

    /**
     * A null field or a repeated tracking id is ignored. A new field is appended to fields,
     * autofillIds and idEntries and then filed under a hint.
     */
    public void add(Field field) {
        Log.i(TAG, "Enter add()");
        if (field == null) {
            return;
        }
        if (!fieldTrackingIds.contains(field.getTrackingId())) {
            Log.d(TAG, "\t/field id: " + field.getAutofillId());
            // Dropping the caches makes the next getPasswordFields() or getUsernameFields() call
            // rebuild from the new set of fields.
            usernameFields = null;
            passwordFields = null;
            fieldTrackingIds.add(field.getTrackingId());
            fields.add(field);
            autofillIds.add(field.getAutofillId());
            idEntries.add(field.getIdEntry());
            // Only the first hint returned by getHints() is filed, because the loop breaks after
            // one pass. A field with declared hints never goes through guessing.
            if (field.getHints() != null && field.getHints().size() > 0) {
                Log.d(TAG, "\t/found field's hint: " + field.getHints());
                for (String hint : field.getHints()) {
                    hints.add(hint);
                    if (field.isFocused()) {
                        focusedHints.add(hint);
                    }
                    if (!hintToFieldsMap.containsKey(hint)) {
                        hintToFieldsMap.put(hint, new ArrayList<>());
                    }
                    try {
                        hintToFieldsMap.get(hint).add(field);
                    } catch (NullPointerException e) {
                        Log.e(TAG, "\t/hintToFieldsMap.get(hint) should not be a `null`.");
                    }
                    break;
                }
            } else {
                guessHintAndAddField(field);
            }
        }
    }

    /**
     * Returns the internal list itself, so changes made by the caller show up in this collection.
     */
    public List<AutofillId> getAutofillIds() {
        return autofillIds;
    }

    /**
     * Array form of autofillIds, in add() order.
     */
    public AutofillId[] getAutofillIdsArray() {
        return autofillIds.toArray(new AutofillId[0]);
    }

    /**
     * Returns the internal list itself, in add() order.
     */
    public List<Field> getFields() {
        return fields;
    }

    /**
     * One "hint=>id" string per filed field, built from the id's toString(); the order follows
     * HashMap iteration and is not fixed. An empty map gives the single entry "=>".
     */
    public String[] getHintToFieldArray() {
        if (hintToFieldsMap != null && !hintToFieldsMap.isEmpty()) {
            List<String> fieldList = new ArrayList<>(hintToFieldsMap.size());
            hintToFieldsMap.forEach((hint, list) -> {
                Log.d(TAG, "hint: " + hint);
                list.forEach((value) -> {
                    Log.d(TAG, "id: " + value.getAutofillId());
                    fieldList.add(String.format("%s=>%s", hint,
                            value.getAutofillId().toString()));
                });
            });
            return fieldList.toArray(new String[0]);
        } else {
            return new String[]{"=>"};
        }
    }

    public Map<String, List<Field>> getHintToFieldsMap() {
        return hintToFieldsMap;
    }

    /**
     * Declared and guessed hints together, in HashSet iteration order.
     */
    public String[] getHintsArray() {
        return hints.toArray(new String[0]);
    }

    public List<AutofillId> getIgnoreAutofillIds() {
        return this.ignoreAutofillIds;
    }

    /**
     * Card ids are collected in the order security code, expiration year, expiration month, name.
     * Login ids come from getUsernameFields().
     */
    public AutofillId[] getOptionalSaveIds() {
        // Stays an empty array for the generic type. Each getSaveType() call runs
        // isFillableForLogin(), which can fill the caches.
        AutofillId[] ids = {};
        if (getSaveType() == SaveDataType.Login) {
            return getUsernameFields().stream().map(Field::getAutofillId).toArray(AutofillId[]::new);
        } else if (getSaveType() == SaveDataType.CreditCard) {
            List<Field> cardSaveFields = new ArrayList<Field>();
            // Optional card ids come only from these four keys; fields under "creditCardNumber"
            // are left to getRequiredSaveFields().
            if (hintToFieldsMap.containsKey("creditCardSecurityCode")) {
                List<Field> fields = hintToFieldsMap.get("creditCardSecurityCode");
                if (fields != null) {
                    cardSaveFields.addAll(fields);
                }
            }
            if (hintToFieldsMap.containsKey("creditCardExpirationYear")) {
                List<Field> fields = hintToFieldsMap.get("creditCardExpirationYear");
                if (fields != null) {
                    cardSaveFields.addAll(fields);
                }
            }
            if (hintToFieldsMap.containsKey("creditCardExpirationMonth")) {
                List<Field> fields = hintToFieldsMap.get("creditCardExpirationMonth");
                if (fields != null) {
                    cardSaveFields.addAll(fields);
                }
            }
            if (hintToFieldsMap.containsKey("name")) {
                List<Field> fields = hintToFieldsMap.get("name");
                if (fields != null) {
                    cardSaveFields.addAll(fields);
                }
            }
            ids = cardSaveFields.stream().map(Field::getAutofillId).toArray(AutofillId[]::new);
        }
        return ids;
    }

    /**
     * A non-empty cached list is returned as is, so an empty result is rebuilt on every call. A
     * "password" key in hintToFieldsMap supplies the list directly; otherwise all fields are
     * filtered by fieldIsPassword(), and if none pass, by fieldHasPasswordTerms().
     */
    public List<Field> getPasswordFields() {
        Log.d(TAG, "Enter getPasswordFields()");
        if (passwordFields != null && !passwordFields.isEmpty()) {
            Log.v(TAG, "\tpasswordFields size==" + passwordFields.size());
            return passwordFields;
        }
        passwordFields = new ArrayList<>();
        if (!hints.isEmpty()) {
            Log.v(TAG, "\thints==" + hints);
            // When hints exist but none is "password", control falls through to the filters below.
            if (hintToFieldsMap.containsKey("password")) {
                List<Field> fields = hintToFieldsMap.get("password");
                if (fields != null) {
                    passwordFields.addAll(fields);
                }
                Log.v(TAG, "\thints!=empty, passwordFields==" + passwordFields);
                return passwordFields;
            }
        } else {
            Log.v(TAG, "\thints[] is empty");
        }
        // The filter walks fields in add() order, so the result keeps that order.
        passwordFields = fields.stream()
                .filter(field -> fieldIsPassword(field))
                .collect(Collectors.toList());
        Log.v(TAG, "\t1) passwordFields==" + passwordFields);
        // Keyword matches are used only when no field passes the type checks.
        if (passwordFields.isEmpty()) {
            passwordFields = fields.stream()
                    .filter(field -> fieldHasPasswordTerms(field))
                    .collect(Collectors.toList());
            Log.v(TAG, "\t2) passwordFields==" + passwordFields);
        }
        Log.v(TAG, "\t3) passwordFields==" + passwordFields);
        return passwordFields;
    }

    /**
     * Login requires the password field ids; the card type requires the fields under
     * "creditCardNumber", and a missing key gives an empty array.
     */
    public AutofillId[] getRequiredSaveFields() {
        AutofillId[] ids = {};
        if (getSaveType() == SaveDataType.Login) {
            return getPasswordFields().stream().map(Field::getAutofillId).toArray(AutofillId[]::new);
        } else if (getSaveType() == SaveDataType.CreditCard) {
            if (!hintToFieldsMap.containsKey("creditCardNumber")) {
                return ids;
            }
            List<Field> cardNumberFields = hintToFieldsMap.get("creditCardNumber");
            if (cardNumberFields == null) {
                return ids;
            }
            ids = cardNumberFields.stream().map(Field::getAutofillId).toArray(AutofillId[]::new);
        }
        return ids;
    }

    /**
     * Login is checked first, so a screen fillable both for login and for card is saved as a
     * login; anything else is generic.
     */
    public SaveDataType getSaveType() {
        if (isFillableForLogin() == true) {
            return SaveDataType.Login;
        } else if (isFillableForCard() == true) {
            return SaveDataType.CreditCard;
        }
        return SaveDataType.Generic;
    }

    /**
     * Maps the save type to the matching SaveInfo constant, calling getSaveType() up to twice.
     */
    public int getSaveTypeToInt() {
        if (getSaveType() == SaveDataType.Login) {
            return SaveInfo.SAVE_DATA_TYPE_PASSWORD;
        } else if (getSaveType() == SaveDataType.CreditCard) {
            return SaveInfo.SAVE_DATA_TYPE_CREDIT_CARD;
        }
        return SaveInfo.SAVE_DATA_TYPE_GENERIC;
    }

    /**
     * Returns null for the generic type, or for a login with no password field whose text is
     * non-empty.
     */
    public SavedItem getSavedItem() {
        if (getSaveType() == SaveDataType.Login) {
            Field passwordField = getPasswordFields().stream()
                    .filter(field -> !TextUtils.isEmpty(field.getTextValue()))
                    .findFirst().orElse(null);
            if (passwordField == null) {
                return null;
            }
            SavedItem item = new SavedItem();
            item.setType(SecretType.Login);
            SavedItem.LoginItem loginItem = new SavedItem.LoginItem();
            loginItem.setPassword(getFieldValue(passwordField, false).toString());
            item.setLogin(loginItem);
            // The username is the value of the last field in add() order whose autofill id differs
            // from the password field's, or "" if that field has no value; with fields [email,
            // password] it comes from the email field. With only one field the username stays
            // unset.
            fields.stream()
                    .filter(field -> !field.getAutofillId().equals(passwordField.getAutofillId()))
                    .reduce((first, second) -> second)
                    .ifPresent(field ->
                            loginItem.setUsername(Objects.toString(getFieldValue(field, false), ""))
                    );
            return item;
        } else if (getSaveType() == SaveDataType.CreditCard) {
            // Each card value is the first non-empty value under its hint, or "" if there is none;
            // only the month passes true, so a 12-option month list stores the index plus one.
            SavedItem item = new SavedItem();
            item.setType(SecretType.CreditCard);
            SavedItem.CardItem cardItem = new SavedItem.CardItem();
            cardItem.setNumber(getFieldValue("creditCardNumber",false).toString());
            cardItem.setName(getFieldValue("name", false).toString());
            // Users have "month select list" for payment information.
            cardItem.setExpMonth(getFieldValue("creditCardExpirationMonth", true).toString());
            cardItem.setExpYear(getFieldValue("creditCardExpirationYear", false).toString());
            cardItem.setCode(getFieldValue("creditCardSecurityCode", false).toString());
            item.setCard(cardItem);
            return item;
        }
        return null;
    }

    /**
     * A non-empty cached list is returned as is. Otherwise the list is rebuilt in up to three
     * steps: fields under "username" and then "emailAddress"; else, for each cached password
     * field, the last other field in add() order; else every field that fieldIsUsername() accepts.
     */
    public List<Field> getUsernameFields() {
        if (usernameFields == null) {
            usernameFields = new ArrayList<Field>();
        }
        if (!usernameFields.isEmpty()) {
            Log.v(TAG, "getUsernameFields() => " + usernameFields);
            return usernameFields;
        }
        if (!hints.isEmpty()) {
            if (hintToFieldsMap.containsKey("username")) {
                List<Field> usernames = hintToFieldsMap.get("username");
                if (usernames != null) {
                    usernameFields.addAll(usernames);
                }
            }
            if (hintToFieldsMap.containsKey("emailAddress")) {
                List<Field> usernames = hintToFieldsMap.get("emailAddress");
                if (usernames != null) {
                    usernameFields.addAll(usernames);
                }
            }
            if (!usernameFields.isEmpty()) {
                return usernameFields;
            }
        }

        // Reads the cached passwordFields instead of calling getPasswordFields(), so this step
        // only has password fields to work from when getPasswordFields() ran after the last add().
        if (passwordFields == null) {
            passwordFields = new ArrayList<>();
        }
        if (!passwordFields.isEmpty()) {
            // One field is added per password field, so the list can hold the same field more than
            // once.
            passwordFields.forEach(passwordField -> {
                fields.stream()
                        .filter(f -> f.getAutofillId() != passwordField.getAutofillId())
                        .reduce((first, second) -> second)
                        .ifPresent(field ->
                                usernameFields.add(field)
                        );
            });
        }
        // Last fallback: keeps every field that fieldIsUsername() accepts, which may be none.
        if (usernameFields.isEmpty()) {
            usernameFields = fields.stream()
                    .filter(field -> fieldIsUsername(field))
                    .collect(Collectors.toList());
        }
        return usernameFields;
    }

    /**
     * True as soon as the login, card or identity check passes, tried in that order.
     */
    public boolean isFillable() {
        if (isFillableForLogin()) {
            return true;
        }
        if (isFillableForCard()) {
            return true;
        }
        if (isFillableForIdentity()) {
            return true;
        }
        return false;
    }

    public boolean isFillableForCard() {
        return false;
    }

    public boolean isFillableForIdentity() {
        return false;
    }

    /**
     * hintFields = username || emailAddress || password
     * getUsernameFields().foreach(field => field.isFocused() == true)
     * getPasswordFields().foreach(field => field.isFocused() == true)
     *
     * @return true if sufficient condition is met
     */
    public boolean isFillableForLogin() {
        // Focused hints decide first, then the username list, then the password list. On the first
        // call after add(), getUsernameFields() runs before getPasswordFields() has rebuilt its
        // cache, so the username step cannot use password fields found by the later call.
        if (focusedHintsContain(new String[]{"username", "emailAddress", "password"})) {
            return true;
        }
        if (getUsernameFields().stream()
                .anyMatch(field -> field.isFocused())
        ) {
            return true;
        }
        if (getPasswordFields().stream()
                .anyMatch(field -> field.isFocused())
        ) {
            return true;
        }
        return false;
    }
}
