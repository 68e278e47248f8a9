/*
 * Runs a foreground service that listens for an app-internal network-state broadcast and runs one
 * WiFi security check per WiFi event. onCreate sets up the notification channel, an hourly timer,
 * a snapshot of the current network and the receiver, and onStartCommand promotes the service to
 * the foreground only while the app process is in the foreground. The receiver stores the reported
 * SSID, BSSID and auth type, then starts a WiFiDetection after one second if the static scanning
 * flag is clear. Its callback runs the native helper's manual check, scores the result, logs
 * analytics, shows or cancels the WiFi notification, and finally broadcasts WIFI_CHECK_FINISH and
 * clears the flag.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.service;

import android.app.ActivityManager;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.pelsavio.mobile.IDProtection.MainActivity;
import com.pelsavio.mobile.IDProtection.NativeModule.PrivacyFilter.PrivacyFilterModule;
import com.pelsavio.mobile.IDProtection.NativeModule.PrivacyFilter.utils.WifiStatusHelper;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.helper.AppState;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.MyFirebase;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.SecureMeNativeHelper;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.Utils;
import com.pelsavio.mobile.IDProtection.NativeModule.wifiCheck.DetectionInterface;
import com.pelsavio.mobile.IDProtection.NativeModule.wifiCheck.SSIDManager;
import com.pelsavio.mobile.IDProtection.NativeModule.wifiCheck.SecurityWiFiResult;
import com.pelsavio.mobile.IDProtection.NativeModule.wifiCheck.WiFiDetection;
import com.pelsavio.mobile.IDProtection.NativeModule.wifiCheck.WiFiHelper;
import com.pelsavio.mobile.IDProtection.NativeModule.wifiCheck.YamatoCloudVpnConstatnts;
import com.pelsavio.mobile.IDProtection.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WiFiCheckService extends Service {
    private WiFiStateReceiver wifiStateReceiver;
    /**
     * Last known network for this instance: seeded in onCreate, replaced by each WiFi broadcast
     * and read by the detection callback; null makes the default network type NONE.
     */
    private SSIDManager.WiFiInfoObject wifiInfoObject;
    /**
     * Static, so the one-scan-at-a-time guard is shared by every instance and receiver; it is
     * cleared by the detection callback or by the hourly timer task.
     */
    private static boolean isScanning = false;
    private static final String TAG = "[IDP][WiFi][WiFiCheckService]";
    /**
     * The same id is used to create the channel and to build the foreground notification, so the
     * two must stay equal.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "10000";
    public static String NOTIFICATION_CHANNEL_NAME = "WiFi Check Service";
    public static final String WIFI_CHECK_FINISH = "com.pelsavio.mobile.IDProtection.NativeModule.service.WIFI_CHECK_FINISH";
    private Timer mTimer;

    public WiFiCheckService() {
    }

    private void createNotificationAndStartForeground() {
        // Before Android R the flags are FLAG_UPDATE_CURRENT; from R on they are replaced by
        // FLAG_IMMUTABLE alone rather than combined with it.
        int intentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            intentFlags = PendingIntent.FLAG_IMMUTABLE;
        }
        // Tapping the notification opens the system app-details settings page for this package.
        Intent notificationIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, intentFlags);
        Notification notification;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

        builder.setSmallIcon(R.drawable.ic_idp_32)
                .setColor(getResources().getColor(R.color.notification_icon_bg, getTheme()))
                .setContentTitle(Utils.getStringWithProductName(this,
                        R.string.foreground_service_notification_title))
                .setContentText(
                        getString(R.string.foreground_service_notification_content))
                .setContentIntent(pendingIntent);

        notification = builder.build();
        // From Android Q the service declares the location foreground type; earlier versions use
        // the two-argument overload. Notification id 1 is used in both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(1, notification);
        }
    }

    private void createNotificationChannel() {
        Log.d(TAG, "[createNotificationChannel]");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Low importance with no badge; recreating a channel with an existing id does not add a
        // second channel, so calling this on each onCreate is harmless.
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
        channel.setShowBadge(false);
        notificationManager.createNotificationChannel(channel);
    }

    static boolean isScanning() {
        return isScanning;
    }

    static void setScanning(boolean scanning) {
        isScanning = scanning;
    }

    /**
     * Static accessors let the inner receiver and the detection callback read and replace the
     * instance's network snapshot while the scanning flag stays class-wide.
     */
    static SSIDManager.WiFiInfoObject getWifiInfoObject(WiFiCheckService service) {
        return service.wifiInfoObject;
    }

    static void setWifiInfoObject(WiFiCheckService service, SSIDManager.WiFiInfoObject object) {
        service.wifiInfoObject = object;
    }

    static int getNetworkTypeFor(WiFiCheckService service) {
        return service.getDefaultNetworkType();
    }

    // 1 = WiFi, 2 = mobile, 3 = no known network
    private int getDefaultNetworkType() {
        // Network type is derived only from the stored snapshot, so a null snapshot reports NONE
        // even when some network is up.
        if (wifiInfoObject == null) {
            return YamatoCloudVpnConstatnts.NETWORK_TYPE_NONE;
        } else {
            return (wifiInfoObject.isMobile())
                    ? YamatoCloudVpnConstatnts.NETWORK_TYPE_MOBILE
                    : YamatoCloudVpnConstatnts.NETWORK_TYPE_WIFI;
        }
    }

    private boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, in which case the app counts as not in the
        // foreground. The first process named after the package decides the answer.
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : runningAppProcesses) {
                if (appProcessInfo.processName.equals(getPackageName())) {
                    return appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    private void setTimerTask() {
        // First run is at delay 0 and then every 3,600,000 ms, so the flag is cleared at creation
        // and then each hour even if a scan never calls back.
        mTimer.schedule(new TimerTask() {
            public void run() {
                Log.e("WiFiService", "reset scanning");
                setScanning(false);
            }
        }, 0, 3600000); // reset every hour
    }

    public static void triggerWifiStateReceiver(Context context) {
        Log.i(TAG,"Enter triggerWifiStateReceiver()");
        // The intent carries no extras, so the receiver falls back to the stored network type and
        // to WifiManager for SSID and BSSID; setPackage keeps the broadcast inside this app.
        Intent intent = new Intent("com.pelsavio.vpn.cloud.NETWORK_STATE_ACTION");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * All four conditions must hold: signed in, WiFi security feature available, WiFi connected,
     * and not expired; any single failure returns false.
     */
    public boolean isAllowedToScanWiFi() {
        Log.i(TAG,"Enter isAllowedToScanWiFi()");
        boolean isWifiSecurityAvailable = WifiStatusHelper.isWifiSecurityAvailable(this);
        boolean isSignOut = AppState.getIsSignOut(this);
        boolean isWiFiConnected = WiFiHelper.isWiFiConnected(this);
        boolean isExpired = AppState.isExpired(this);
        Log.d(TAG,">> isWifiSecurityAvailable: " + isWifiSecurityAvailable);
        Log.d(TAG,">> isSignOut: " + isSignOut);
        Log.d(TAG,">> isWiFiConnected: " + isWiFiConnected);
        Log.d(TAG,">> isExpired: " + isExpired);

        return (!isSignOut && isWifiSecurityAvailable && isWiFiConnected && !isExpired);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // The channel must exist before onStartCommand builds a notification for
        // NOTIFICATION_CHANNEL_ID.
        createNotificationChannel();

        MyFirebase.getAnalytics(this);
        // The timer must be created before setTimerTask, which schedules on it directly.
        mTimer = new Timer();
        setTimerTask();
        // The snapshot is taken before the receiver is registered, so the first broadcast already
        // has a previous SSID and a default network type.
        this.wifiInfoObject = WiFiHelper.getCurrentWiFi(this);

        wifiStateReceiver = new WiFiStateReceiver();
        IntentFilter filterConnectivity = new IntentFilter();
        filterConnectivity.addAction("com.pelsavio.vpn.cloud.NETWORK_STATE_ACTION");
        // Not exported, so only broadcasts from this app reach the receiver.
        registerReceiver(wifiStateReceiver, filterConnectivity, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wifiStateReceiver);
        // Cancelling the timer stops the hourly reset; the static scanning flag keeps whatever
        // value it had.
        mTimer.cancel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Received start id " + startId + ": " + intent);

        try {
            // When the app is in the background, startForeground is skipped and the system is told
            // not to restart the service.
            if (!isAppInForeground()) {
                Log.w(TAG, "App is not in foreground, cannot start foreground service");
                return START_NOT_STICKY;
            }
            createNotificationAndStartForeground();
            return START_STICKY;

        } catch (ForegroundServiceStartNotAllowedException e) {
            Log.e(TAG, "Failed to start foreground service: " + ExceptionMessages.getExceptionMessage(e));
            return START_NOT_STICKY;
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error starting service: " + e.getMessage());
            return START_NOT_STICKY;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    private class WiFiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The permission check runs before the action is compared, so a disallowed state
            // cancels the notification for any action this receiver gets.
            if (TextUtils.isEmpty(action)) return;
            Log.i(TAG,"Enter WiFiStateReceiver onReceive, action: " + action);

            if (!isAllowedToScanWiFi()) {
                Log.i(TAG,"Not allowed to scan WiFi. Cancel the pending notification.");
                MainActivity.cancelWifiSecurityNotification(context);
                return;
            }

            if (action.equals("com.pelsavio.vpn.cloud.NETWORK_STATE_ACTION")) {
                String previousSSID = "";

                // The previous SSID is read before the snapshot is replaced and is used only in
                // the log below.
                if (getWifiInfoObject(WiFiCheckService.this) != null) previousSSID = WiFiCheckService.getWifiInfoObject(WiFiCheckService.this).ssid;
                // Without a type extra, the stored snapshot decides: for example a
                // triggerWifiStateReceiver broadcast with a non-mobile snapshot is treated as
                // WiFi.
                int connectivityType = intent.getIntExtra("com.pelsavio.vpn.cloud.NETWORK_TYPE", getNetworkTypeFor(WiFiCheckService.this));

                if (connectivityType == YamatoCloudVpnConstatnts.NETWORK_TYPE_WIFI) {
                    Log.d(TAG, "Connectivity == WIFI");
                    String bssid = intent.getStringExtra("WIFI_DETAIL_STATE_BSSID");
                    String ssid = intent.getStringExtra("WIFI_DETAIL_STATE_SSID");
                    // A missing auth-type extra yields -1.
                    int auth_type = intent.getIntExtra("WIFI_DETAIL_AUTH_TYPE", -1);
                    // Each WiFi broadcast replaces the snapshot outright, even with null SSID or
                    // BSSID.
                    WiFiCheckService.setWifiInfoObject(WiFiCheckService.this, new SSIDManager.WiFiInfoObject(ssid, bssid, auth_type));

                    // If either extra was missing, both SSID and BSSID are overwritten from the
                    // current connection info; the auth type stays as received.
                    if (getWifiInfoObject(WiFiCheckService.this).ssid == null || getWifiInfoObject(WiFiCheckService.this).bssid == null) {
                        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        getWifiInfoObject(WiFiCheckService.this).ssid = wifiInfo.getSSID();
                        getWifiInfoObject(WiFiCheckService.this).bssid = wifiInfo.getBSSID();
                    }

                    Log.d(TAG, ">>> Previous ssid: " + previousSSID + ", bssid: " + getWifiInfoObject(WiFiCheckService.this).bssid + ", ssid:" + getWifiInfoObject(WiFiCheckService.this).ssid + ", auth: " + auth_type);
                    if (action.equals("com.pelsavio.vpn.cloud.NETWORK_STATE_ACTION")) {
                        Log.d(TAG, "start scan");
                        DetectionInterface detectionInterface = new DetectionInterface() {
                            @Override
                            public void processFinish(SecurityWiFiResult result) {
                                // With no snapshot the callback returns before broadcasting
                                // WIFI_CHECK_FINISH or clearing the flag, leaving the hourly timer
                                // to clear it.
                                if (getWifiInfoObject(WiFiCheckService.this) == null) return;
                                Log.e(TAG, result.toString());
                                // The detection result is used only for this captive-portal test;
                                // a captive network without internet skips the check, notification
                                // and analytics but still finishes below.
                                if(result.isCaptive && !Utils.isNetAvailable(context)) {
                                    Log.d(TAG, "is Captive and network is not available");
                                } else {
                                    SecureMeNativeHelper s = SecureMeNativeHelper.getInstance(WiFiCheckService.this);
                                    SecureMeNativeHelper.startWiFiCheckingServiceAndShared();
                                    s.doWiFiCheckingManually();

                                    try {
                                        Thread.sleep(3000); // Wait 3 seconds for doWiFiCheckingManually() to complete
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    // Risk is scored from the helper's last stored result after
                                    // the three-second wait, not from the detection result passed
                                    // in.
                                    SecurityWiFiResult lastResult = SecureMeNativeHelper.getLastWiFiResult();
                                    // An SSL strip adds 1, and an encryption value of 0 adds 2
                                    // because it matches both tests below; any other value besides
                                    // 1 adds 1. Only riskCount above 0 matters.
                                    int riskCount = 0;
                                    if (lastResult.isSSLStrip) riskCount++;
                                    if (lastResult.isWiFiEncrypted != 1) riskCount++;
                                    if (lastResult.isWiFiEncrypted == 0) riskCount++;

                                    Log.d(TAG, "riskCount: " + riskCount);

                                    if (riskCount > 0) {
                                        Log.w(TAG, "WiFiStateReceiver(): Wifi RISKY");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("wifisecurity", "risk");
                                        MyFirebase.logEventWithCAID("wifisecurity_status", bundle);

                                        // On a risky network the notification is shown only while
                                        // the app is in the background; in the foreground only the
                                        // analytics event is logged.
                                        if (!MainActivity.isAppInForeground(context)) {
                                            MainActivity.showWifiSecurityNotification(context);
                                        }
                                    } else {
                                        Log.i(TAG, "WiFiStateReceiver(): Wifi SAFE");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("wifisecurity", "safe");
                                        MyFirebase.logEventWithCAID("wifisecurity_status", bundle);
                                        MainActivity.cancelWifiSecurityNotification(context);
                                    }

                                    // Runs after both the risky and the safe outcome, depending
                                    // only on the stored protection preference.
                                    if (AppState.getProtectionPreference(WiFiCheckService.this)) {
                                        Log.d(TAG, "To startVpnBackground()");
                                        PrivacyFilterModule.Companion.startVpnBackground(WiFiCheckService.this);
                                    }
                                }
                                // Sent with no package set, after every path except the early
                                // return above.
                                sendBroadcast(new Intent(WIFI_CHECK_FINISH));
                                setScanning(false);
                            }
                        };
                        // A detection object is built for every WiFi broadcast but executed only
                        // when no scan is under way.
                        WiFiDetection detection = new WiFiDetection(detectionInterface);

                        // Broadcasts arriving while a scan runs are dropped, not queued; the flag
                        // is set before the delayed post so a second broadcast within the delay is
                        // also dropped.
                        if (!WiFiCheckService.isScanning()) {
                            setScanning(true);
                            // The no-argument Handler binds to the looper of the current thread.
                            // After 1000 ms the detection gets the snapshot as it is then, which a
                            // later broadcast may have replaced.
                            new Handler().postDelayed(() -> {
                                Log.d(TAG, "Connectivity == GoWiFiDetection");
                                detection.execute(getWifiInfoObject(WiFiCheckService.this));
                            }, 1000);
                        } else {
                            Log.d(TAG, "is scanning. no again");
                        }
                    }
                } else {
                    // Mobile and NONE events are only logged; the stored snapshot is not updated
                    // for them.
                    Log.d(TAG, "network info type: " + connectivityType);
                }
            }
        }
    }
}
