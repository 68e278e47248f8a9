/*
 * Captures one autofill view node as a plain object: the constructor copies the node's ids,
 * autofill and input types, focus, selection, click and visibility flags, hint text, options and
 * HTML info, keeps only supported autofill hints, and reads its current value into the text, date
 * or toggle slot. A list value is stored both as the chosen index and as that option's label in
 * textValue. equals and hashCode look at stored values rather than node identity, and public
 * setters let callers replace options and values after construction.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.autofill.model;

import android.app.assist.AssistStructure;
import android.view.View;
import android.view.ViewStructure;
import android.view.autofill.AutofillId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

public class Field {
    private AutofillId autofillId;
    private List<String> autofillOptions;
    /**
     * Built as view id and node hash joined by an underscore, e.g. id 7 and hash 12345 give
     * "7_12345".
     */
    private String trackingId;
    private int autofillType;
    private Long dateValue;
    private String hint;
    private List<String> hints;
    private ViewStructure.HtmlInfo htmlInfo;
    private int id;
    private String idEntry;
    private int inputType;
    /**
     * Index of the chosen option; set together with textValue, which holds that option's label.
     */
    private Integer listValue;
    private AssistStructure.ViewNode node;
    private boolean focused;
    private boolean clickable;
    private boolean selected;
    private boolean visible;
    private String textValue;
    private Boolean toggleValue;

    private enum SaveDataType {
        GENERIC,
        CREDIT_CARD,
        EMAIL_ADDRESS,
        PASSWORD,
        ADDRESS,
        USERNAME
    }

    private SaveDataType saveType;
    /**
     * Keeps, in their original order, the hints isValidHint accepts, e.g. ["password", "nickname"]
     * gives ["password"]; a null array gives an empty list.
     */
    private static List<String> filterForSupportedHints(String[] possibleHints) {
        if (possibleHints != null) {
            return Arrays.stream(possibleHints)
                .filter(a -> isValidHint(a))
                .collect(Collectors.toList());
        } else {
            return new ArrayList<String>();
        }
    }

    /**
     * Accepts only View's username, password, email, postal, name, phone and credit card hint
     * constants; any other string is rejected.
     */
    private static boolean isValidHint(String hint) {
        switch (hint) {
            case View.AUTOFILL_HINT_USERNAME:
            case View.AUTOFILL_HINT_PASSWORD:
            case View.AUTOFILL_HINT_EMAIL_ADDRESS:
            case View.AUTOFILL_HINT_POSTAL_ADDRESS:
            case View.AUTOFILL_HINT_POSTAL_CODE:
            case View.AUTOFILL_HINT_NAME:
            case View.AUTOFILL_HINT_PHONE:
            case View.AUTOFILL_HINT_CREDIT_CARD_NUMBER:
            case View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_DAY:
            case View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_MONTH:
            case View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_YEAR:
            case View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_DATE:
            case View.AUTOFILL_HINT_CREDIT_CARD_SECURITY_CODE:
                return true;
            default:
                return false;
        }
    }

    public Field(AssistStructure.ViewNode node) {
        setId(node.getId());
        // Locale.US keeps the formatted hash digits ASCII whatever the device locale is.
        setTrackingId(String.format(Locale.US, "%s_%d", id, node.hashCode()));

        setIdEntry(node.getIdEntry());
        setAutofillId(node.getAutofillId());
        setAutofillType(node.getAutofillType());
        setInputType(node.getInputType());
        setFocused(node.isFocused());
        setSelected(node.isSelected());
        setClickable(node.isClickable());
        // Only View.VISIBLE counts; INVISIBLE and GONE both store false.
        setVisible(node.getVisibility() == View.VISIBLE);
        hints = filterForSupportedHints(node.getAutofillHints());
        setHint(node.getHint());

        // Arrays.asList returns a fixed-size list, so adding to autofillOptions fails unless
        // setAutofillOptions has replaced it; the no-options case gets a growable ArrayList.
        if (node.getAutofillOptions() != null) {
            autofillOptions = Arrays.asList(toStringArray(node.getAutofillOptions()));
        } else {
            autofillOptions = new ArrayList<String>();
        }

        setHtmlInfo(node.getHtmlInfo());
        setNode(node);

        // At most one kind of value is stored, chosen by the value's type; a node without a value
        // leaves every value slot null.
        if (node.getAutofillValue() != null) {
            if (node.getAutofillValue().isList()) {
                String[] listOptions = toStringArray(node.getAutofillOptions());
                // The index picks the label: options ["Red", "Green"] with list value 1 give
                // listValue 1 and textValue "Green"; with no options neither is set.
                if (listOptions != null && listOptions.length > 0) {
                    listValue = node.getAutofillValue().getListValue();
                    textValue = listOptions[node.getAutofillValue().getListValue()];
                }
            } else if (node.getAutofillValue().isDate()) {
                // AutofillValue dates are milliseconds since the epoch.
                dateValue = node.getAutofillValue().getDateValue();
            } else if (node.getAutofillValue().isText()) {
                textValue = node.getAutofillValue().getTextValue().toString();
            } else if (node.getAutofillValue().isToggle()) {
                toggleValue = node.getAutofillValue().getToggleValue();
            }
        }
    }

    /**
     * listValue is not checked, but a list value with options also sets textValue, so only a list
     * with no options reads as null here.
     */
    public final boolean valueIsNull() {
        return textValue == null && dateValue == null && toggleValue == null;
    }

    private void setAutofillId(AutofillId autofillId) {
        this.autofillId = autofillId;
    }

    private void setAutofillType(int autofillType) {
        this.autofillType = autofillType;
    }

    private void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    private void setFocused(boolean focused) {
        this.focused = focused;
    }

    private void setHtmlInfo(ViewStructure.HtmlInfo htmlInfo) {
        this.htmlInfo = htmlInfo;
    }

    private void setId(int id) {
        this.id = id;
    }

    private void setInputType(int inputType) {
        this.inputType = inputType;
    }

    private void setNode(AssistStructure.ViewNode node) {
        this.node = node;
    }

    private void setSelected(boolean selected) {
        this.selected = selected;
    }

    private void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    private void setVisible(boolean visible) {
        this.visible = visible;
    }

    private void updateSaveTypeFromHints() {
        saveType = SaveDataType.GENERIC;

        if (hints == null) {
            return;
        }

        for (String hint : hints) {
            switch (hint) {
                case View.AUTOFILL_HINT_EMAIL_ADDRESS:
                    saveType = SaveDataType.EMAIL_ADDRESS;
                    break;
                case View.AUTOFILL_HINT_POSTAL_CODE:
                case View.AUTOFILL_HINT_POSTAL_ADDRESS:
                    saveType = SaveDataType.ADDRESS;
                    break;
                case View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_DAY:
                case View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_MONTH:
                case View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_YEAR:
                case View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_DATE:
                case View.AUTOFILL_HINT_CREDIT_CARD_SECURITY_CODE:
                case View.AUTOFILL_HINT_CREDIT_CARD_NUMBER:
                    saveType = SaveDataType.CREDIT_CARD;
                    break;
                case View.AUTOFILL_HINT_NAME:
                case View.AUTOFILL_HINT_PHONE:
                    saveType = SaveDataType.GENERIC;
                    break;
                case View.AUTOFILL_HINT_PASSWORD:
                    saveType = SaveDataType.PASSWORD;
                    if (saveType.ordinal() <= SaveDataType.EMAIL_ADDRESS.ordinal()
                        || saveType.ordinal() <= SaveDataType.USERNAME.ordinal()) {
                    }
                    break;
                case View.AUTOFILL_HINT_USERNAME:
                    saveType = SaveDataType.USERNAME;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Never returns null: a null or empty input gives an empty array, otherwise each element
     * becomes its toString.
     */
    String[] toStringArray(CharSequence[] options) {
        if (options == null || options.length == 0) {
            return new String[0];
        }

        String[] arr = new String[options.length];

        for (int i = 0; i < options.length; i++) {
            arr[i] = options[i].toString();
        }

        return arr;
    }

    /**
     * Compares only textValue, dateValue and toggleValue, so two fields with the same values but
     * different autofill ids or list indexes are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        Field otherField = (Field) obj;

        if (!Objects.equals(textValue, otherField.textValue)) {
            return false;
        }

        if (!Objects.equals(dateValue, otherField.dateValue)) {
            return false;
        }

        if (!Objects.equals(toggleValue, otherField.toggleValue)) {
            return false;
        }

        return true;
    }

    public AutofillId getAutofillId() {
        return autofillId;
    }

    public List<String> getAutofillOptions() {
        return autofillOptions;
    }

    public int getAutofillType() {
        return autofillType;
    }

    public Long getDateValue() {
        return dateValue;
    }

    public String getHint() {
        return hint;
    }

    public List<String> getHints() {
        return hints;
    }

    public ViewStructure.HtmlInfo getHtmlInfo() {
        return htmlInfo;
    }

    public int getId() {
        return id;
    }

    public String getIdEntry() {
        return idEntry;
    }

    public int getInputType() {
        return inputType;
    }

    public Integer getListValue() {
        return listValue;
    }

    public AssistStructure.ViewNode getNode() {
        return node;
    }

    public String getTextValue() {
        return textValue;
    }

    public Boolean getToggleValue() {
        return toggleValue;
    }

    public String getTrackingId() {
        return trackingId;
    }

    /**
     * With no text value the hash comes from autofillId alone; otherwise it starts from the text
     * hash and folds in date and toggle with the 31 multiplier when present, e.g. text "a" alone
     * gives 97.
     */
    @Override
    public int hashCode() {
        if (textValue == null) {
            return autofillId.hashCode();
        }

        int result = textValue.hashCode();

        if (dateValue != null) {
            result = 31 * result + dateValue.hashCode();
        }
        if (toggleValue != null) {
            result = 31 * result + toggleValue.hashCode();
        }
        return result;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isFocused() {
        return focused;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Replaces the list outright, including a fixed-size one built in the constructor.
     */
    public void setAutofillOptions(List<String> options) {
        autofillOptions = options;
    }

    public void setDateValue(Long value) {
        dateValue = value;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setIdEntry(String idEntry) {
        this.idEntry = idEntry;
    }

    /**
     * Changes only the index; textValue keeps whatever label it already held.
     */
    public void setListValue(Integer value) {
        listValue = value;
    }

    public void setTextValue(String value) {
        this.textValue = value;
    }

    public void setToggleValue(Boolean value) {
        toggleValue = value;
    }
}
