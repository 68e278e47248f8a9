/*
 * Reacts to system broadcasts for boot, quick boot power-on, package replacement, and time, time
 * zone, locale and proxy changes. Every broadcast first goes to LocalNotificationModule to restore
 * scheduled notifications, and handling then stops if AppState reports the user signed out. Only
 * boot, quick boot and package replacement go further: they start the VPN when the saved
 * protection preference is on, schedule the VPN and Wi-Fi heartbeat workers, and start the Wi-Fi
 * checking service. The other actions are only logged.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.PrivacyFilter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.mobile.IDProtection.NativeModule.LocalNotification.LocalNotificationModule;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.helper.AppState;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.HeartbeatWorker;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.SecureMeNativeHelper;

import java.util.Locale;

/**
 * Broadcast receiver to capture the device boot status
 */
public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = "[Notification][Boot][Receiver]";

    /**
     * Raw action strings compared with the intent's action; the time, time zone, locale and proxy
     * ones pass the outer check below but lead only to a log line.
     */
    private static final String ACTION_QUICKBOOT_POWERON = "android.intent.action.QUICKBOOT_POWERON";
    private static final String ACTION_TIME_SET = "android.intent.action.TIME_SET";
    private static final String ACTION_TIMEZONE_CHANGED = "android.intent.action.TIMEZONE_CHANGED";
    private static final String ACTION_LOCALE_CHANGED = "android.intent.action.LOCALE_CHANGED";
    private static final String ACTION_PROXY_CHANGED = "android.intent.action.PROXY_CHANGE";
    private static final String ACTION_PKG_UPDATED = "android.intent.action.MY_PACKAGE_REPLACED";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The action may be null; each equals below is called on a constant, so a null action
        // matches nothing and nothing past the sign-out check runs.
        String intentAction = intent.getAction();

        Log.d(TAG, "onReceive(): intent.getAction() = " + intentAction);
        Log.i(TAG, "Enter onReceive(): restore scheduled notifications (alarms)" + intentAction);

        /* Restore scheduled notifications */
        LocalNotificationModule.onReceiveBroadcast(context, intent);

        // Notification restore runs before this check, so it happens even while signed out.
        if (AppState.getIsSignOut(context)) {
            Log.i(TAG, "Won't handle anything until the user signs in to the app.");
            return;
        }

        boolean bBootCompleted = Intent.ACTION_BOOT_COMPLETED.equals(intentAction);
        boolean bQuickBoot = ACTION_QUICKBOOT_POWERON.equals(intentAction);
        boolean bPackageUpdated = ACTION_PKG_UPDATED.equals(intentAction);
        boolean bTimeSet = ACTION_TIME_SET.equals(intentAction);
        boolean bTimezoneChanged = ACTION_TIMEZONE_CHANGED.equals(intentAction);
        boolean bLocaleChanged = ACTION_LOCALE_CHANGED.equals(intentAction);
        boolean bProxyChanged = ACTION_PROXY_CHANGED.equals(intentAction);

        // For example, a TIMEZONE_CHANGED broadcast sets only bTimezoneChanged, logs the flags,
        // then skips the inner block.
        if ((bBootCompleted || bQuickBoot) || bTimeSet || bTimezoneChanged || bLocaleChanged || bProxyChanged || bPackageUpdated) {
            Log.i(TAG, "Trigger: " + String.format(Locale.ENGLISH, "bBootCompleted |%b| bQuickBoot |%b| bTimeSet |%b| bTimezoneChanged |%b| bLocaleChanged |%b| bProxyChanged |%b| bPackageUpdated |%b|",
                    bBootCompleted, bQuickBoot, bTimeSet, bTimezoneChanged, bLocaleChanged, bProxyChanged, bPackageUpdated));
            /* Reboot device, update application */
            if (bBootCompleted || bQuickBoot || bPackageUpdated) {
                /* Get current state */
                boolean bStatus = AppState.getProtectionPreference(context);
                Log.i(TAG, "VPN Privacy Protection is: " + bStatus);

                // The VPN starts only when the saved preference is true; the heartbeats and Wi-Fi
                // checking service below are set up either way.
                if (bStatus) {
                    Log.i(TAG, "start Vpn on background");
                    PrivacyFilterModule.Companion.startVpnBackground(context);
                }
                Log.i(TAG, "Setup firebase event (VPN/Wifi heartbeat)");
                HeartbeatWorker.scheduleVpnHeartbeat(context);
                HeartbeatWorker.scheduleWifiHeartbeat(context);

                if(bPackageUpdated) {
                    // Set only for the package-replaced action, never for a boot.
                    AppState.setPackageUpdated(context, true);
                }

                Log.i(TAG, "Start WifiChecking service, then restart VPN if necessary");
                // get helperInstance
                SecureMeNativeHelper secureMeNativeHelper = SecureMeNativeHelper.getInstance(context);
                secureMeNativeHelper.startWiFiCheckingServiceAndShared();

                /* Log whether protection is on */
                if (AppState.getProtectionPreference(context)) {
                    // The preference is read again after the Wi-Fi checking service starts, only
                    // to choose this log line.
                    Log.d(TAG, "protection On, will start VPN");
                }
                else {
                    Log.d(TAG, "protection Off, no VPN");
                }
            }
        }
    }
}
