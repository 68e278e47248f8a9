/*
 * Supplies a server address chosen by the HTTPS flag and reports the outcome of a license check.
 */
package com.pelsavio.tmmssuite.wtp.inter;

public interface WtpConfigInterface {
    String getServer(boolean isHttps);
    boolean checkLicense();
}
