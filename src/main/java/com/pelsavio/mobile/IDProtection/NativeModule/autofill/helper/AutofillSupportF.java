/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.autofill.helper;

public abstract class AutofillSupportF {
}
