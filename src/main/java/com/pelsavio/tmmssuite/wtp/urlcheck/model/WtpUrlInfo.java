/*
 * Holds the parts of a parsed URL: the url, the full url, the original url, a port and whether
 * that port was given explicitly. isEmpty checks only url and fullUrl, and toString leaves out
 * originalUrl.
 */
package com.pelsavio.tmmssuite.wtp.urlcheck.model;

import android.text.TextUtils;

public class WtpUrlInfo {
    public String url;
    public String fullUrl;
    public String originalUrl;
    public int port;
    public boolean specifiedPort = false;
    public boolean isEmpty() {
        // TextUtils.isEmpty is true for null or zero length, so either field being missing makes
        // the info empty.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fullUrl))
            return true;
        else
            return false;
    }

    @Override
    public String toString() {
        return  "url: " + url +", "
                + "fullUrl: " + fullUrl + ", "
                + "port: " + port + ", "
                + "specifiedPort: " + specifiedPort;
    }
}
