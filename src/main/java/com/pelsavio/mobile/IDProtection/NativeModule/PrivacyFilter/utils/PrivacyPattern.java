/*
 * Reports whether the target contains any of a fixed list of substrings, using case-sensitive
 * matching and returning on the first hit.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.PrivacyFilter.utils;

import java.util.Arrays;
import java.util.List;

public class PrivacyPattern {

    private static final List<String> list = Arrays.asList("google.com", "yahoo.com");
    public static boolean match(String target) {
        for (String ss : list) {
            if (target.contains(ss)) {
                return true;
            }
        }
        return false;
    }
}
