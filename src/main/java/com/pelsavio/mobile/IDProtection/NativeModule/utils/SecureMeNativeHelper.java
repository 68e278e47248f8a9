/*
 * Coordinates Wi-Fi security checks for the app through one shared instance whose static context
 * must be set by getInstance before the static or instance methods run.
 * startWiFiCheckingServiceAndShared starts the two Wi-Fi foreground services only when Wi-Fi
 * security is available and the app is in the foreground. doWiFiCheckingManually reads the current
 * network and, after a delay, either reuses the stored detection result for the same BSSID or runs
 * a WiFiDetection task. Both paths end in processWiFiCheckResult, which refreshes the tracked
 * network and clears the detecting flag so a later check may run.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.pelsavio.mobile.IDProtection.NativeModule.PrivacyFilter.utils.WifiStatusHelper;
import com.pelsavio.mobile.IDProtection.NativeModule.autofeedback.AutoFeedbackModule;
import com.pelsavio.mobile.IDProtection.NativeModule.service.WiFiCheckService;
import com.pelsavio.mobile.IDProtection.NativeModule.service.WiFiStateService;
import com.pelsavio.mobile.IDProtection.NativeModule.wifiCheck.SSIDManager;
import com.pelsavio.mobile.IDProtection.NativeModule.wifiCheck.SecurityWiFiResult;
import com.pelsavio.mobile.IDProtection.NativeModule.wifiCheck.WiFiDetection;
import com.pelsavio.mobile.IDProtection.NativeModule.wifiCheck.WiFiHelper;

import java.util.Iterator;
import java.util.List;

public class SecureMeNativeHelper {

    private static final String TAG = "SecureMeWiFiCheckHelper";

    /**
     * Application context shared by every static method; it stays null until getInstance has been
     * called once.
     */
    private static Context helperContext;
    private static SecureMeNativeHelper mInstance = null;
    /**
     * Set when a detection task starts and cleared in processWiFiCheckResult, so only one task is
     * launched per pending check.
     */
    Boolean detecting = false;
    SSIDManager.WiFiInfoObject currentWiFi;
    static PreferenceHelper preferenceHelper;


    private SecureMeNativeHelper(Context context) {
    }

    /**
     * Only the first caller's context is kept, and as its application context, so later calls with
     * other contexts return the same instance unchanged.
     */
    public static synchronized SecureMeNativeHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SecureMeNativeHelper(context.getApplicationContext());
            helperContext = context.getApplicationContext();
        }
        return mInstance;
    }

    /**
     * An empty stored string yields a default SecurityWiFiResult rather than a parsed one.
     */
    public static SecurityWiFiResult getLastWiFiResult() {
        SecurityWiFiResult result = new SecurityWiFiResult();
        String lastWiFiResultString = PreferenceHelper.getInstance(helperContext).getLastWiFiDetectionResult();
        if (!lastWiFiResultString.equals("")) {
            result = SecurityWiFiResult.convertDetectStringtoSecurityWiFiResult(lastWiFiResultString);
        }
        return result;
    }


    /**
     * Looks up this app's own process by package name and reports true only when its importance is
     * IMPORTANCE_FOREGROUND; a null process list or no matching process gives false.
     */
    private static boolean isAppInForeground(final Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (final ActivityManager.RunningAppProcessInfo runningAppProcess : runningAppProcesses) {
            if (runningAppProcess.processName.equals(packageName)) {
                return runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }


    /**
     * Runs for both a fresh detection and a reused stored result; the flag is cleared even for a
     * null result, so a failed detection does not block later checks.
     */
    private void processWiFiCheckResult(SecurityWiFiResult securityWiFiResult) {
        if (securityWiFiResult != null) {
            Log.d("main","processWiFiCheckResult: " +securityWiFiResult.toString());
            // Re-validates currentWiFi through trackConnectedWiFiObj, which may swap it for the
            // live network or an empty object.
            if (this.currentWiFi != null && (currentWiFi = trackConnectedWiFiObj(currentWiFi)) != null) {
                Log.d("main","wifi ssid:" + this.currentWiFi.ssid +" bssid:"+ currentWiFi.bssid + " auth:" + currentWiFi.authType);
            }

        }

        detecting = false;


    }


    public static void startWiFiCheckingServiceAndShared(){
        Log.i(TAG, "[startWiFiCheckingServiceAndShared] start WiFiCheckService and WiFiStateService");
        // Both conditions are needed; when either fails, the else branch tests foreground again
        // only to choose which reason to log.
        if (WifiStatusHelper.isWifiSecurityAvailable(helperContext) && isAppInForeground(helperContext)){
            Log.d(TAG + "[startWiFiCheckingServiceAndShared] wifiSecurity required permissions are all granted");
            // Each service start has its own try block, so a failure starting WiFiCheckService
            // does not stop WiFiStateService from starting.
            try {
                Log.d(TAG + "[startWiFiCheckingServiceAndShared] startForegroundService: WiFiCheckService");
                Intent intent = new Intent(helperContext, WiFiCheckService.class);
                helperContext.startForegroundService(intent);
            }catch (Exception e){
                Log.e(TAG + "[startWiFiCheckingServiceAndShared] start WiFiCheckService failed");
                Log.e(TAG + "[startWiFiCheckingServiceAndShared] " + e.getMessage());
            }

            try {
                Log.d(TAG + "[startWiFiCheckingServiceAndShared] startForegroundService: WiFiStateService");
                Intent intent = new Intent(helperContext, WiFiStateService.class);
                helperContext.startForegroundService(intent);
            }catch (Exception e){
                Log.e(TAG + "[startWiFiCheckingServiceAndShared] start WiFiStateService failed");
                Log.e(TAG + "[startWiFiCheckingServiceAndShared] " + e.getMessage());
            }

        } else {
            if(!isAppInForeground(helperContext)) {
                Log.d(TAG + "[startWiFiCheckingServiceAndShared] Cannot start WifiSecurity: app not in foreground");
            } else {
                Log.d(TAG + "[startWiFiCheckingServiceAndShared] WifiSecurity required permissions not all granted, will not start WiFiCheckService and WiFiStateService");
            }
        }
        // Runs whether or not the services started, so doWiFiCheckingManually finds the helper
        // already set.
        preferenceHelper = PreferenceHelper.getInstance(helperContext);

    }


    /**
     * A network counts as usable only when its SSID and BSSID are non-null and the BSSID is not
     * the literal text "null". An unusable argument is replaced by the live network, and if that
     * is also missing or unusable an empty WiFiInfoObject is returned, so the result is never
     * null.
     */
    private SSIDManager.WiFiInfoObject trackConnectedWiFiObj(SSIDManager.WiFiInfoObject wifi) {
        SSIDManager.WiFiInfoObject newWifi = null;
        SSIDManager.WiFiInfoObject rewifi = null;

        //use given wifi if it is valid
        if (wifi == null) {
            newWifi = WiFiHelper.getCurrentWiFi(helperContext);
        } else {
            if (wifi.ssid == null) {
                newWifi = WiFiHelper.getCurrentWiFi(helperContext);
            } else if (wifi.bssid == null) {
                newWifi = WiFiHelper.getCurrentWiFi(helperContext);
            } else if (wifi.bssid.equals("null")) {
                newWifi = WiFiHelper.getCurrentWiFi(helperContext);
            } else {
                newWifi = wifi;
            }
        }

        if (newWifi == null) {   //return initialied wifi object if no connected wifi found
            return new SSIDManager.WiFiInfoObject();
        }

        if (newWifi.ssid == null) {
            rewifi = new SSIDManager.WiFiInfoObject();
        } else if (newWifi.bssid == null) {
            rewifi = new SSIDManager.WiFiInfoObject();
        } else if (newWifi.bssid.equals("null")) {
            rewifi = new SSIDManager.WiFiInfoObject();
        } else {
            rewifi = newWifi;
        }

        return rewifi;
    }

    public String doAutoFeedBackManually() {

       return AutoFeedbackModule.getInstance().sendFeedbackWithType("Manual");
    }


    public void doWiFiCheckingManually() {
        if (preferenceHelper == null) {
            preferenceHelper = PreferenceHelper.getInstance(helperContext);
        }
        currentWiFi = WiFiHelper.getCurrentWiFi(helperContext);
        if (currentWiFi != null) {
            // The callback routes the detection result back into processWiFiCheckResult.
            WiFiDetection mNewConnectionCheckThread = new WiFiDetection(result -> processWiFiCheckResult(result));

            if(!currentWiFi.isMobile()){
                // The no-argument Handler posts to the calling thread's Looper, so this method
                // must be called on a thread that has one.
                Handler handler = new Handler();
                // After a 3000 ms delay, a stored result whose BSSID equals the current network's
                // is processed directly and no new detection starts.
                handler.postDelayed(() -> {
                    String lastResult = preferenceHelper.getLastWiFiDetectionResult();
                    if (!TextUtils.isEmpty(lastResult)) {
                        SecurityWiFiResult result = SecurityWiFiResult.convertDetectStringtoSecurityWiFiResult(lastResult);
                        if (TextUtils.equals(currentWiFi.bssid, result.bssid)) {
                            processWiFiCheckResult(result);
                            return;
                        }
                    }
                    Log.d("main","Connectivity == GoWiFiDetection");
                    if(!detecting){
                        mNewConnectionCheckThread.execute(currentWiFi);
                        detecting = true;
                    }else{
                        Log.d("main","inDetection, don't need again");
                    }
                }, 3000);

            }
        }
    }

}
