/*
 * Callback contract: implementers receive a finished SecurityWiFiResult through processFinish.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.wifiCheck;

public interface DetectionInterface {
    void processFinish(SecurityWiFiResult result);
}
