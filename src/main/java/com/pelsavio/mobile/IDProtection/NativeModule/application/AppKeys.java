/*
 * Typed DataKey constants for the app Context and Resources; neither has a default, so DataMap get
 * returns null until set.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.application;

import android.content.Context;
import android.content.res.Resources;

public interface AppKeys {

    public static final DataKey<Context> KeyAppContext = new DataKey<>("SECUREME_APP_CONTEXT");
    public static final DataKey<Resources> KeyAppResources = new DataKey<>("SECUREME_RESOURCE");

}
