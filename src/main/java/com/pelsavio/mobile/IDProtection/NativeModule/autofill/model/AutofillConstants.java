/*
 * Holds shared string constants for the autofill code: the service name, keys for extras exchanged
 * with the autofill framework, and the prefix that Parser.getUri puts before a package name to
 * form an app URI.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.autofill.model;

public class AutofillConstants {

    public static final String IDP_AUTOFILL_SERVICE_NAME = "PwMAutofillService";

    // Extra keys
    public static final String AutofillFramework = "autofillFramework";
    public static final String AutofillFrameworkHintToFillIds = "autofillFrameworkHintToFillIds";
    public static final String AutofillFrameworkFillIds = "autofillFrameworkFillIds";
    public static final String AutofillFrameworkFillHints = "autofillFrameworkFillHints";
    public static final String AutofillFrameworkFillType = "autofillFrameworkFillType";
    public static final String AutofillFrameworkSecretId = "autofillFrameworkCipherId";
    public static final String AutofillFrameworkUri = "autofillFrameworkUri";
    public static final String AndroidAppProtocol = "androidapp://";
}
