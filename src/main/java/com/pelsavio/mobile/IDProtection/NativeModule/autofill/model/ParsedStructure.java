/*
 * Holds the autofill ids of one username field and up to four password fields, set through setters
 * and printed by toString. Only the username id and the first password id have getters; the other
 * password ids are read through the public fields.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.autofill.model;

import android.view.autofill.AutofillId;

public class ParsedStructure {
    public AutofillId usernameId;
    public AutofillId passwordId;
    public AutofillId passwordId2;
    public AutofillId passwordId3;
    public AutofillId passwordId4;


    public AutofillId getPasswordId() {
        return passwordId;
    }

    public AutofillId getUsernameId() {
        return usernameId;
    }

    public void setPasswordId(AutofillId id) {
        this.passwordId = id;
    }

    public void setPasswordId2(AutofillId id) {
        this.passwordId2 = id;
    }

    public void setPasswordId3(AutofillId id) {
        this.passwordId3 = id;
    }

    public void setPasswordId4(AutofillId id) {
        this.passwordId4 = id;
    }

    public void setUsernameId(AutofillId id) {
        this.usernameId = id;
    }

    @Override
    public String toString() {
        // a is the username id and p to p4 are the password ids; unset ids print as null.
        return String.format("ParsedStructure=> [a:`%s`, p:`%s`, p2:`%s`, p3:`%s`, p4:`%s`]",
                usernameId, passwordId, passwordId2, passwordId3, passwordId4);
    }
}
