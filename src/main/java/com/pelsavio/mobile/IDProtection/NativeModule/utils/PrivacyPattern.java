/*
 * Reports whether a domain or URL string contains any listed domain as a substring, so
 * "mail.google.com" matches; a null argument throws NullPointerException.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.utils;

import java.util.Arrays;
import java.util.List;

public class PrivacyPattern {
    private static final List<String> list = Arrays.asList(
            "google.com",
            "yahoo.com"
    );

    public static boolean match(String domainUrl) {

        for(String mapping :list){
            if(domainUrl.contains(mapping)){
                return true;
            }
        }

        return false;
    }
}
