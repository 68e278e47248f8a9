/*
 * Turns one stored secret into values for an Android autofill Dataset. The constructor copies a
 * LoginData's id, title, type, account and four passwords. applyToFields then walks a
 * FieldCollection and, depending on secretType, puts values into the Dataset.Builder. Login values
 * go by position onto username fields and then password fields, while card and identity values go
 * by hint through the per-hint applyValue. That method uses the per-field applyValue to turn each
 * string into an AutofillValue of the field's autofill type, and the boolean result tells the
 * caller whether anything was set.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.autofill.model;

import android.service.autofill.Dataset;
import android.text.TextUtils;
import android.view.View;
import android.view.autofill.AutofillValue;

import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log;
import com.pelsavio.mobile.IDProtection.R;

import java.util.List;

public class FillDataItem {
    /**
     * Up to four passwords from the login, used in order after the account name when login fields
     * are filled.
     */
    private String password = "";
    private String password2 = "";
    private String password3 = "";
    private String password4 = "";

    // credit card
    private String cardName = "";
    /**
     * Card values, read only by the CreditCard branch of applyToFields through hint lookup.
     */
    private String cardNumber = "";
    private String cardExpMonth = "";
    private String cardExpYear = "";
    private String cardCode = "";
    // identity
    private String idPhone = "";
    /**
     * Identity values, matched by hint in the Identity branch; the "name" hint there uses
     * accountName rather than any of these.
     */
    private String idEmail = "";
    private String idUsername = "";
    private String idAddress = "";
    private String idPostalCode = "";

    public String secretId = "";
    public SecretType secretType;
    public String displayName = "";
    /**
     * Fills the first username field for logins and the "name" hint for identities.
     */
    public String accountName = ""; // account identification name
    /**
     * Drawable resource id; the constructor sets the login icon whatever the secret type.
     */
    public int Icon;

    private static final String TAG = "[IDP][Autofill][FilledItem]";

    public FillDataItem(LoginData loginData) {
        // store secret reference information
        this.secretId = loginData.getId();
        this.displayName = loginData.getTitle();
        this.secretType = loginData.getType();


        // set spec. info prefixed by secret type
        this.accountName = loginData.getAccount();
        Icon = R.drawable.ic_autofill_login;
        this.password = loginData.getPassword();
        this.password2 = loginData.getPassword2();
        this.password3 = loginData.getPassword3();
        this.password4 = loginData.getPassword4();

    }

    /**
     * Returns null when the string cannot be expressed in the field's autofill type, or when the
     * type is none of the four handled; callers treat null as "leave this field alone".
     */
    private static AutofillValue applyValue(Field field, String value, boolean indexMode) {
        AutofillValue autofillValue = null;
        switch (field.getAutofillType()) {
            case View.AUTOFILL_TYPE_DATE:
                try {
                    // Date values must be epoch milliseconds written as a decimal string; anything
                    // else yields null.
                    long mills = Long.parseLong(value);
                    autofillValue = AutofillValue.forDate(mills);
                } catch (NumberFormatException e) {
                    autofillValue = null;
                }

                break;

            case View.AUTOFILL_TYPE_LIST:
                if (field.getAutofillOptions() != null) {
                    if (indexMode) {
                        // method 1: by index
                        int intValue;
                        try {
                            intValue = Integer.parseInt(value);
                            // With exactly 13 options the number is used as the index itself;
                            // otherwise it counts from 1, so "3" against 12 options selects index
                            // 2. A number larger than the option count sets nothing here and falls
                            // through to option matching.
                            if (field.getAutofillOptions().size() == 13) {
                                // 13 options: the value is taken as a direct index
                                autofillValue = AutofillValue.forList(intValue);

                            } else if (field.getAutofillOptions().size() >= intValue) {
                                autofillValue = AutofillValue.forList(intValue - 1);
                            }
                        } catch (NumberFormatException e) {
                            // A non-numeric value in index mode returns null at once, so
                            // option-text matching is never tried for it.
                            return null;
                        }
                    }
                    // Option matching picks the first option exactly equal to the value, case
                    // included.
                    if (autofillValue == null) {
                        // Method 2: by list
                        for (int i = 0; i < field.getAutofillOptions().size(); i++) {
                            String option = field.getAutofillOptions().get(i);
                            if (option.equals(value)) {
                                autofillValue = AutofillValue.forList(i);
                                break;
                            }
                        }
                    }
                }

                break;

            case View.AUTOFILL_TYPE_TEXT:
                autofillValue = AutofillValue.forText(value);
                break;

            case View.AUTOFILL_TYPE_TOGGLE:
                try {
                    // Only "true", in any letter case, gives a checked toggle; every other string
                    // gives false.
                    boolean b = Boolean.parseBoolean(value);
                    autofillValue = AutofillValue.forToggle(b);
                } catch (NumberFormatException e) {
                    autofillValue = null;
                }
                break;

            default:
        }

        return autofillValue;
    }

    /**
     * Gives every field registered under the hint the same value. Returns false without touching
     * the builder when the hint is absent or the value is null or empty, and true once any field
     * accepts a converted value.
     */
    private static boolean applyValue(Dataset.Builder builder, FieldCollection collection, String hint, String value, boolean indexMode) {
        boolean anyApplied = false;
        if (collection.getHintToFieldsMap().containsKey(hint) && !TextUtils.isEmpty(value)) {
            List<Field> fields = collection.getHintToFieldsMap().get(hint);
            if (fields != null) {
                for (Field f : fields) {
                    AutofillValue autofillValue = FillDataItem.applyValue(f, value, indexMode);
                    if (autofillValue != null) {
                        builder.setValue(f.getAutofillId(), autofillValue);
                        anyApplied = true;
                    }
                }
            }
        }
        return anyApplied;
    }

    public boolean applyToFields(FieldCollection collection, Dataset.Builder builder) {
        Log.d(TAG, "Enter applyToFields()");
        boolean anyApplied = false;

        // With no fields there is nothing to fill, so false is returned before any branch runs.
        if (collection == null || collection.getFields() == null || collection.getFields().isEmpty()) {
            Log.d(TAG, "No fieldCollection");
            return anyApplied;
        }

        if (secretType == SecretType.Login) {
            List<Field> usernameFields = collection.getUsernameFields();

            // Login values in fill order: index 0 is the account and 1 to 4 are the passwords; j
            // marks the next unused index.
            String[] values = new String[]{accountName, password, password2, password3, password4};
            int j = 0;

            if (usernameFields != null && !usernameFields.isEmpty()) {
                int size = usernameFields.size();

                // Username fields take values from index 0, and the values.length bound means at
                // most five fields receive one.
                for (int i = j; (i < j + size) && (i < values.length); i++) {
                    Field f = usernameFields.get(i);

                    String value = values[i];
                    // An empty value leaves its field untouched but still uses up its slot.
                    if (!TextUtils.isEmpty(value)) {
                        AutofillValue autofillValue = FillDataItem.applyValue(f, value, false);
                        if (autofillValue != null) {
                            builder.setValue(f.getAutofillId(), autofillValue);
                            anyApplied = true;
                        }
                    }
                }

                // Example: two username fields take the account and the first password, so
                // password fields start at index 2 with password2.
                j += size;
            } else {
                // no username field: passwords still start after the account value
                j = 1;
            }

            List<Field> passwordFields = collection.getPasswordFields();
            if (passwordFields != null && !passwordFields.isEmpty()) {
                int count = passwordFields.size();

                // Password fields take the values following those used for the username fields.
                int n = 0;
                // n walks passwordFields from 0 while i walks values from j. With one username
                // field and two password fields, password and password2 are filled; fields beyond
                // index 4 get nothing.
                for (int i = j; (i < j + count) && (i < values.length); i++) {
                    Field f = passwordFields.get(n++);

                    String value = values[i];
                    if (!TextUtils.isEmpty(value)) {
                        AutofillValue autofillValue = FillDataItem.applyValue(f, value, false);
                        if (autofillValue != null) {
                            builder.setValue(f.getAutofillId(), autofillValue);
                            anyApplied = true;
                        }
                    }
                }
            }
        } else if (secretType == SecretType.CreditCard) {


            // Number, security code and holder name are filled as text, or for list fields by
            // exact option match.
            if (applyValue(builder, collection, "creditCardNumber", cardNumber, false)) {
                anyApplied = true;
            }

            if (applyValue(builder, collection, "creditCardSecurityCode", cardCode, false)) {
                anyApplied = true;
            }

            {   // expiration month
                // Index mode lets a numeric month such as "3" select a dropdown entry by position.
                if (applyValue(builder, collection, "creditCardExpirationMonth", cardExpMonth, true)) {
                    anyApplied = true;
                }
            }

            {   // expiration year
                // The year fills a list field only when an option equals the stored year string
                // exactly.
                if (applyValue(builder, collection, "creditCardExpirationYear", cardExpYear, false)) {
                    anyApplied = true;
                }
            }

            // card holder
            if (applyValue(builder, collection, "name", cardName, false)) {
                anyApplied = true;
            }
        } else if (secretType == SecretType.Identity) {

            // Each hint is tried independently; anyApplied becomes true if any one of them sets a
            // field.
            if (applyValue(builder, collection, "phone", idPhone, false)) {
                anyApplied = true;
            }
            if (applyValue(builder, collection, "emailAddress", idEmail, false)) {
                anyApplied = true;
            }
            if (applyValue(builder, collection, "username", idUsername, false)) {
                anyApplied = true;
            }
            if (applyValue(builder, collection, "postalAddress", idAddress, false)) {
                anyApplied = true;
            }
            if (applyValue(builder, collection, "postalCode", idPostalCode, false)) {
                anyApplied = true;
            }
            // card holder
            if (applyValue(builder, collection, "name", accountName, false)) {
                anyApplied = true;
            }

        }

        return anyApplied;
    }
}
