/*
 * Maps a uid to a package name and caches each found name in a static sparse array, so later calls
 * skip the package manager query.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.PrivacyFilter.utils;

import android.content.pm.PackageManager;
import android.util.SparseArray;

import com.pelsavio.mobile.IDProtection.MainApplication;

public class Utils {
    private static SparseArray<String> sUidArray = new SparseArray<String>();

    public static String getPkgNameByUid(int uid) {
        if (uid < 0) {
            return null;
        }

        String name = sUidArray.get(uid);
        if (name == null) {
            PackageManager packageManager = MainApplication.instance().getPackageManager();
            String[] packages = packageManager.getPackagesForUid(uid);
            // A uid shared by several packages keeps only the first. A miss is not cached, so it
            // is queried again on each call and returns a fallback such as "uid-10123".
            if (packages != null && packages.length!=0) {
                name = packages[0];
                sUidArray.put(uid, name);
            }
        }
        if (name == null || name.isEmpty()) {
            return "uid-" + uid;
        }
        return name;
    }

}
