/*
 * Wraps getMessage of a refused foreground-service start in one static helper; the abstract class
 * holds no state.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.service;

import android.app.ForegroundServiceStartNotAllowedException;

/**
 * Utility class providing exception message handling functionality
 */
public abstract class ExceptionMessages {
    public static String getExceptionMessage(
            ForegroundServiceStartNotAllowedException e) {
        return e.getMessage();
    }
}
