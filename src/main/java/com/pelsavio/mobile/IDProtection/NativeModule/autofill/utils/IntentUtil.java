/*
 * Returns the given PendingIntent flags with FLAG_IMMUTABLE always added, so for example
 * FLAG_UPDATE_CURRENT becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.autofill.utils;

import android.app.PendingIntent;

public class IntentUtil {

    public static int getPortablePendingIntentFlags(final int baseFlags) {
        int flag = PendingIntent.FLAG_IMMUTABLE;
        return flag | baseFlags;
    }
}
