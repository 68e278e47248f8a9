/*
 * Kinds of stored secret; FillDataItem fills fields only for Login, CreditCard and Identity.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.autofill.model;

public enum SecretType {
    Login,

    SecureNote,
    CreditCard,
    Identity,


}
