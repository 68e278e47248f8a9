/*
 * Holds one stored secret and writes its values into an autofill dataset builder. The constructor
 * copies a login record, while the card and identity values start empty. applyToFields chooses
 * target fields by the secret's type: login values go to the collection's password and username
 * fields, and the other types look fields up by autofill hint. Each value is converted per field
 * into a text, toggle, list or date autofill value. The method reports whether at least one field
 * was set.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.autofill.model;

import android.service.autofill.Dataset;
import android.text.TextUtils;
import android.view.View;
import android.view.autofill.AutofillValue;

import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log;
import com.pelsavio.mobile.IDProtection.R;

import java.util.List;

public class FilledItem {

    private static final String TAG = "[IDP][Autofill][FilledItem]";

    private String password = "";

    private String cardName = "";
    private String cardNumber = "";
    private String cardExpMonth = "";
    private String cardExpYear = "";
    private String cardCode = "";

    private String idPhone = "";
    private String idEmail = "";
    private String idUsername = "";
    private String idAddress = "";
    private String idPostalCode = "";

    public String Id = "";
    public String Name = "";
    public String Subtitle = "";
    public int Icon;
    public SecretType Type;


    /**
     * Subtitle holds the login's account name, which is later written to username fields. The icon
     * is always the login drawable, whatever the type.
     */
    public FilledItem(LoginData item) {
        Id = item.getId();
        Name = item.getTitle();
        Type = item.getType();
        Subtitle = item.getAccount();
        Icon = R.drawable.ic_autofill_login;
        password = item.getPassword();
    }


    /**
     * Returns false at once for an empty collection. Otherwise it returns true only if at least
     * one builder.setValue call was made. A null type, or a type other than login, card or
     * identity, sets nothing and returns false.
     */
    public boolean applyToFields(FieldCollection fields, Dataset.Builder builder){
        Log.d(TAG, "Enter applyToFields()");

        if(fields == null || fields.getFields() == null || fields.getFields().isEmpty()) return false;


        boolean isAppliedOnce = false;
        if (Type == SecretType.Login) {
            // Skipped when the stored password is empty, so that no password field is given an
            // empty value.
            if (fields.getPasswordFields() != null && !fields.getPasswordFields().isEmpty() && !password.isEmpty()) {
                for (Field passwordField : fields.getPasswordFields()) {
                    AutofillValue autofillValue = applyValue(passwordField, password, false);

                    if (autofillValue != null) {
                        builder.setValue(passwordField.getAutofillId(), autofillValue);
                        isAppliedOnce = true;
                    }
                }
            }

            if (fields.getUsernameFields() != null && !fields.getUsernameFields().isEmpty() && !Subtitle.isEmpty()) {
                for (Field usernameField : fields.getUsernameFields()) {
                    AutofillValue autofillValue = applyValue(usernameField, Subtitle, false);

                    if (autofillValue != null) {
                        builder.setValue(usernameField.getAutofillId(), autofillValue);
                        isAppliedOnce = true;
                    }
                }
            }
        }
        else if(Type == SecretType.CreditCard){
            if (applyValue(builder, fields, View.AUTOFILL_HINT_CREDIT_CARD_NUMBER, cardNumber, false)) {
                isAppliedOnce = true;
            }

            if(applyValue(builder, fields, View.AUTOFILL_HINT_CREDIT_CARD_SECURITY_CODE, cardCode, false)){
                isAppliedOnce = true;
            }

            // Only the month passes convertFromMonth, so list-type month fields are chosen by
            // position rather than by option text.
            if (applyValue(builder, fields, View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_MONTH, cardExpMonth, true)) {
                isAppliedOnce = true;
            }

            if(applyValue(builder, fields, View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_YEAR, cardExpYear, false)){
                isAppliedOnce = true;
            }

            if(applyValue(builder, fields, View.AUTOFILL_HINT_NAME, cardName, false)) {
                isAppliedOnce = true;
            }
        }
        else if(Type == SecretType.Identity){
            if(applyValue(builder, fields, View.AUTOFILL_HINT_PHONE, idPhone, false)){
                isAppliedOnce = true;
            }

            if (applyValue(builder, fields, View.AUTOFILL_HINT_EMAIL_ADDRESS, idEmail, false)) {
                isAppliedOnce = true;
            }

            if(applyValue(builder, fields, View.AUTOFILL_HINT_USERNAME, idUsername, false)){
                isAppliedOnce = true;
            }

            if(applyValue(builder, fields, View.AUTOFILL_HINT_POSTAL_ADDRESS, idAddress, false)){
                isAppliedOnce = true;
            }

            if(applyValue(builder, fields, View.AUTOFILL_HINT_POSTAL_CODE, idPostalCode, false)){
                isAppliedOnce = true;
            }

            // The identity's name is taken from Subtitle, the account copied in the constructor.
            if (applyValue(builder, fields, View.AUTOFILL_HINT_NAME, Subtitle, false)) {
                isAppliedOnce = true;
            }
        }
        else{
            return isAppliedOnce;
        }



        return isAppliedOnce;
    }


    /**
     * Returns null when the field type is not one of the four handled types or the value cannot be
     * used. The callers then skip that field.
     */
    private static AutofillValue applyValue(Field field, String value, boolean convertFromMonth) {
        switch (field.getAutofillType()) {
            case View.AUTOFILL_TYPE_TEXT: {
                return AutofillValue.forText(value);
            }
            case View.AUTOFILL_TYPE_TOGGLE: {
                try {
                    // parseBoolean gives true only for "true" in any letter case, and false for
                    // any other text.
                    return AutofillValue.forToggle(Boolean.parseBoolean(value));
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            case View.AUTOFILL_TYPE_LIST: {
                if (field.getAutofillOptions() != null) {
                    if (convertFromMonth) {
                        try {
                            int month = Integer.parseInt(value);
                            // With 13 options, index 0 is a placeholder, so month 3 maps to index
                            // 3. With 12 options, month 3 maps to index 2.
                            if (field.getAutofillOptions().size() == 13) {//some credit card's expiration month may have 13 options. the 0 for placeholder.
                                return AutofillValue.forList(month);
                            } else if (field.getAutofillOptions().size() >= month) {
                                return AutofillValue.forList(month - 1);
                            }
                        } catch (NumberFormatException e) {
                            return null;
                        }
                    }
                    // Picks the first option equal to the value. If none matches, break leads to a
                    // null return.
                    for (int i = 0; i < field.getAutofillOptions().size(); i++) {
                        if (field.getAutofillOptions().get(i).equals(value)) {
                            return AutofillValue.forList(i);
                        }
                    }
                }
                break;
            }
            case View.AUTOFILL_TYPE_DATE: {
                try {
                    // A date value must be a decimal string of epoch milliseconds.
                    return AutofillValue.forDate(Long.parseLong(value));
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            default:
                return null;

        }
        return null;
    }

    /**
     * Fills every field listed under the hint in the collection's hint map. It is skipped when the
     * hint is absent or the value is null or empty, and returns true if any field took a value.
     */
    private static boolean applyValue(Dataset.Builder builder, FieldCollection fields, String hint, String value, boolean convertFromMonth) {
        boolean isApplied = false;

        if (fields.getHintToFieldsMap().containsKey(hint) && !TextUtils.isEmpty(value)) {
            List<Field> filledFields = fields.getHintToFieldsMap().get(hint);
            if(filledFields!=null) {
                for (Field filledField : filledFields) {
                    AutofillValue autofillValue = applyValue(filledField, value, convertFromMonth);
                    if (autofillValue != null) {
                        builder.setValue(filledField.getAutofillId(), autofillValue);
                        isApplied = true;
                    }
                }
            }
        }
        return isApplied;
    }

}
