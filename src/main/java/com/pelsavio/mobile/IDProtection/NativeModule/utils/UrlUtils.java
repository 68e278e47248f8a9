package com.pelsavio.mobile.IDProtection.NativeModule.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.google.common.net.InternetDomainName;

/**
 * Host and domain helpers for autofill matching, over the public suffix list.
 */
public class UrlUtils {

    /**
     * The host of the URL without a leading "www.", or "" when there is none.
     */
    public static String getDomainDisplayName(String url) {
        String host = getHost(url);
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    /**
     * True when the label is a public suffix such as "com" or "uk".
     */
    public static boolean containsTLD(String part) {
        return !TextUtils.isEmpty(part) && InternetDomainName.isValid(part) && InternetDomainName.from(part).isPublicSuffix();
    }

    /**
     * The registrable domain of the URL's host ("example.co.uk" for "https://a.example.co.uk/x"),
     * the host itself when it is under no public suffix, and "" for empty or invalid input.
     */
    public static String getTopPrivateDomain(String url) {
        String host = getHost(url);
        if (!InternetDomainName.isValid(host)) {
            return "";
        }
        InternetDomainName domain = InternetDomainName.from(host);
        return domain.isUnderPublicSuffix() ? domain.topPrivateDomain().toString() : host;
    }

    private static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String host = Uri.parse(url.contains("://") ? url : "http://" + url).getHost();
        return host == null ? "" : host.toLowerCase();
    }
}
