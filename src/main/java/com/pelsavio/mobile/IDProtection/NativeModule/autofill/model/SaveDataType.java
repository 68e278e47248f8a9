/*
 * Three categories for data being saved, with no behaviour.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.autofill.model;

public enum SaveDataType {
    Login, CreditCard, Generic,
}
