/*
 * Runs periodic WorkManager jobs that each log one analytics pulse event, one job for the VPN
 * feature and one for Wi-Fi security. The schedule methods check app state and then call the
 * enqueue methods. Those build a 240-minute periodic request tagged with a service_type input
 * value and register it under a unique name. Each run of doWork reads that value back to pick the
 * event name. The constructor initialises the shared MyFirebase analytics instance, which the
 * event logging relies on.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pelsavio.mobile.IDProtection.NativeModule.PrivacyFilter.utils.WifiStatusHelper;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.helper.AppState;

import java.util.concurrent.TimeUnit;

/**
 * Schedule heartbeat task and report heartbeat event to firebase, as worker task.
 *
 */
public class HeartbeatWorker extends Worker {

    private static final String TAG = "[IDP][HeartbeatWorker]";
    public static final String SVC_WIFI = "WifiSecurity";
    public static final String SVC_VPN = "PrivacyProtection";
    /**
     * The period is given in minutes together with TimeUnit.MINUTES, so 4 * 60 = 240 minutes.
     */
    private static final int REPEAT_INTERVAL = 4 * 60; // 4 hours

    public HeartbeatWorker(Context context, WorkerParameters params) {
        super(context, params);
        Log.i(TAG, "[Enter] HeartbeatWorker()");
        // MyFirebase.logEvent uses its static analytics field without a null check, so that field
        // must be set here before doWork runs.
        MyFirebase.getAnalytics(getApplicationContext()); // firebase instance must init before using
    }

    /**
     * @see ListenableWorker#startWork()
     */
    @Override
    public Result doWork() {
        Data inputData = getInputData();
        String serviceType = inputData.getString("service_type");

        // A missing or unknown service_type matches neither branch, so nothing is logged, but the
        // run still reports success.
        if (TextUtils.equals(SVC_VPN, serviceType)) {
            Log.d(TAG, "logEvent('privacy_protection_pulse')");
            // logEventWithCAID drops the event when the stored caid is empty or "0".
            MyFirebase.logEventWithCAID("privacy_protection_pulse");
        } else if (TextUtils.equals(SVC_WIFI, serviceType)) {
            Log.d(TAG, "logEvent('wifi_security_pulse')");
            MyFirebase.logEventWithCAID("wifi_security_pulse");
        }

        // Success is returned whether or not an event was sent, so WorkManager does not retry a
        // skipped run and the periodic schedule continues.
        return ListenableWorker.Result.success();
    }

    static void enqueueVpnHeartbeat(Context context) {

        // The service type travels as input data, which is how the single worker class tells the
        // two jobs apart.
        Data data = new Data.Builder().putString("service_type", SVC_VPN).build();

        Constraints constraints =
                new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED) // must be connected to the network.
                        .setRequiresBatteryNotLow(
                                true) // will not execute this request if the battery is low.
                        .build();

        // The job runs at most once per period and only while the network is connected and the
        // battery is not low, so a run can be delayed past 240 minutes.
        PeriodicWorkRequest periodicWorkRequest =
                new PeriodicWorkRequest.Builder(HeartbeatWorker.class, REPEAT_INTERVAL, TimeUnit.MINUTES)
                        .setConstraints(constraints)
                        .setInputData(data)
                        .build();
        WorkManager mWorkManager = WorkManager.getInstance(context);

        // REPLACE cancels any existing job under this unique name and enqueues the new one, so
        // each call restarts the period rather than adding a second job.
        mWorkManager.enqueueUniquePeriodicWork(
                "VPNHeartbeat", ExistingPeriodicWorkPolicy.REPLACE, periodicWorkRequest);   // Reset the task
    }

    static void enqueueWifiHeartbeat(Context context) {

        Data data = new Data.Builder().putString("service_type", SVC_WIFI).build();

        Constraints constraints =
                new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED) // must be connected to the network.
                        .setRequiresBatteryNotLow(
                                true) // will not execute this request if the battery is low.
                        .build();

        PeriodicWorkRequest periodicWorkRequest =
                new PeriodicWorkRequest.Builder(HeartbeatWorker.class, REPEAT_INTERVAL, TimeUnit.MINUTES)
                        .setConstraints(constraints)
                        .setInputData(data)
                        .build();
        WorkManager mWorkManager = WorkManager.getInstance(context);

        mWorkManager.enqueueUniquePeriodicWork(
                "WifiSecurityHeartbeat", ExistingPeriodicWorkPolicy.REPLACE, periodicWorkRequest);  // Reset the task
    }

    static void cancelWifiHeartbeat(Context context) {
        WorkManager workManager = WorkManager.getInstance(context);
        // Only the Wi-Fi job can be cancelled here; the VPN job has no cancel path in this class.
        workManager.cancelUniqueWork("WifiSecurityHeartbeat");
    }

    private static boolean isSysVpnActive() {

        return Utils.getSysVpnState();
    }

    /**
     * Starts the VPN heartbeat work if protection is enabled; otherwise leaves the schedule untouched.
     *
     * @param context context
     */
    public static void scheduleVpnHeartbeat(Context context) {
        Log.d(TAG, "[Enter] scheduleVpnHeartbeat()");

        // With protection off, a VPN job that is already enqueued keeps running and keeps logging
        // pulses.
        if (AppState.getProtectionPreference(context)) {
            Log.i(TAG, "Start VPN heartbeat work.");
            enqueueVpnHeartbeat(context);
        } else {
            Log.i(TAG, "Though VPN heartbeat won't report to analytics, KEEP the report task working.");
        }
    }

    public static void scheduleWifiHeartbeat(Context context) {

        if (WifiStatusHelper.isWifiAvailable(context)) {
            // The expiry and sign-out check only runs when Wi-Fi is available; otherwise an
            // existing Wi-Fi job stays scheduled even when the license has expired.
            if (AppState.isExpired(context) || AppState.getIsSignOut(context)) {
                Log.i(TAG, "License is expired, cannot use Wi-Fi security.");
                cancelWifiHeartbeat(context);
                return;
            }

            Log.i(TAG, "Start Wifi heartbeat work.");
            enqueueWifiHeartbeat(context);
        } else {
            Log.i(TAG, "Wifi heartbeat won't report to analytics. However, KEEP the report schedule.");
        }
    }

}
