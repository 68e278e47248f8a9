/*
 * Static helpers for the app's native module: pending-intent flags for newer Android versions,
 * screen and system bar sizes, app version and SIM country, package lookup by uid, VPN and network
 * state, and notification building. The methods are independent of each other; only
 * getPkgNameByUid keeps state, a uid-to-package cache kept for the life of the process.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.pelsavio.mobile.IDProtection.MainApplication;
import com.pelsavio.mobile.IDProtection.R;
import com.pelsavio.trendvpn.core.VpnManager;

import java.util.Locale;

public class Utils {

    private static final String TAG = "[IDP][Utils]";

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
     */
    public static final long DAY_INTERVAL = 24 * 60 * 60 * 1000; // 1 day

    /**
     * Accepts any text, including empty, that contains none of the characters <, > or &.
     */
    public static final String NAME_PATTERN = "^[^<>&]*$";
    /**
     * 3 to 15 digits with no other characters, so "12" and "+4412345" both fail.
     */
    public static final String PHONE_PATTERN = "^[0-9]{3,15}$";
    public static final String PASSWORD_PATTERN = "^[a-zA-Z0-9~!\\\\@#$%+|()\\^*_\\-=\\[\\]{};:,./?]{8,50}$";
    /**
     * Made only of lookaheads: a lowercase letter, an uppercase letter, a digit, a
     * non-alphanumeric character and at least 8 characters in all must appear after the match
     * position, and no characters are consumed.
     */
    public static final String STRONG_PASSWORD_PATTERN = "(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9])(?=.*[^A-Za-z0-9])(?=.{8,})";

    public enum NotificationType {NOTIFICATION, INFO, CAUTION}

    /**
     * From API 31 (Android S) mutableFlag is ORed in, e.g. FLAG_UPDATE_CURRENT becomes
     * FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE; older versions get the flag unchanged.
     */
    public static int updatePendingIntentFlag(int flag, int mutableFlag) {
        // Android 12 needs to add flag FLAG_IMMUTABLE or FLAG_MUTABLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag |= mutableFlag;
        }
        return flag;
    }

    public static int updatePendingIntentFlag(int flag) {
        return updatePendingIntentFlag(flag, PendingIntent.FLAG_IMMUTABLE);
    }

    public static int getAppScreenWidth(Context context) {
        // app screen width, not including the system's navigation bar
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // -1 signals that no window service was available, as opposed to a real width.
        if (wm == null) {
            return -1;
        }
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        return point.x;
    }

    public static String getAppVersionName(Context context) {
        // Fallback returned when the package lookup throws or reports a null or empty version
        // name.
        String versionName = "1.0.1001";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;

            if (versionName == null || versionName.length() <= 0) {
                versionName = "1.0.1001";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static String getCountryCodeFromSimCard(Context context) {
        String country = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String simCard = tm.getSimCountryIso();
            if (simCard != null) {
                // Locale.ENGLISH keeps casing independent of the device locale, so "us" always
                // becomes "US".
                country = simCard.toUpperCase(Locale.ENGLISH);
            }

        }

        return country;
    }

    public static int getNavBarHeight(Context context) {
        Resources resources = context.getResources();
        int resId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // 0 when the platform defines no navigation_bar_height dimension.
        return resId != 0 ? resources.getDimensionPixelSize(resId) : 0;
    }

    /**
     * Caches uid to package name; only successful lookups are stored, so unknown uids are queried
     * again on each call.
     */
    private static SparseArray<String> sUidArray = new SparseArray<>();

    public static String getPkgNameByUid(int uid) {
        if (uid < 0) {
            return null;
        }
        String pkgName = sUidArray.get(uid);
        if (pkgName == null) {
            PackageManager pm = MainApplication.instance().getPackageManager();
            // A uid shared by several packages returns several names; the first one is used and
            // cached.
            String pkgNames[] = pm.getPackagesForUid(uid);
            if (pkgNames != null && pkgNames.length != 0) {
                pkgName = pkgNames[0];
                sUidArray.put(uid, pkgName);
            }
        }
        if (TextUtils.isEmpty(pkgName)) {
            // Unresolved uids get a readable placeholder, e.g. 10123 gives "uid-10123".
            return "uid-" + uid;
        }
        return pkgName;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resId);
    }


    public static String getStringWithProductName(Context context, int strResId){
        // The string resource's format argument is filled with the app name.
        return context.getString(strResId, context.getString(R.string.app_name));
    }

    public static boolean getSysVpnState() {
        boolean isVPNTurnedOn = false;

        // Catching Throwable means any error from the VPN library, including linkage errors,
        // reports the VPN as off.
        try {
            if (VpnManager.getStatus() == VpnManager.STATUS_RUNNING) {
                isVPNTurnedOn = true;
            }
            Log.d(TAG, "detectVPNStatus(): isVPNTurnedOn = " + isVPNTurnedOn);
        } catch (Throwable e) {
            Log.d(TAG, "detectVPNStatus(): Error");
        }

        return isVPNTurnedOn;
    }

    public static boolean intersects(String a, String b) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
            return false;
        }
        // Matching ignores case and surrounding spaces, so " Home WiFi" and "wifi" intersect
        // because one contains the other.
        a = a.trim().toLowerCase();
        b = b.trim().toLowerCase();

        return a.contains(b) || b.contains(a);
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isIntentResolved(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    public static boolean isNetAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        boolean available = false;
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork != null) {
            NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(activeNetwork);
            // Both capabilities are required: INTERNET alone is not enough unless the system has
            // also validated the network.
            if (nc != null
                    && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                available = true;
            }
        }
        Log.d("Utils", "Netowrk status is " + available);
        return available;

    }

    /**
     * Starts a service, logging instead of throwing if startService fails.
     */
    public static void startServiceWrapper(Context context, Intent intent) {
        try {
             context.startService(intent);
        } catch (Exception e) {
            Log.d("utils", "Start service failed. " + e.getMessage());
        }
    }

    public static NotificationCompat.Builder wrapLatestEventInfo(NotificationCompat.Builder builder, String contentTitle, String contentText, PendingIntent contentIntent) {
        // The content intent is always set, even when null; title and text are set only when
        // non-null, so existing values on the builder stay otherwise.
        builder.setContentIntent(contentIntent);

        if (contentTitle != null) {
            builder.setContentTitle(contentTitle);
        }

        if (contentText != null) {
            builder.setContentText(contentText);
        }
        return builder;
    }
}
