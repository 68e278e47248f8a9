/*
 * Runs as a started, unbound service that watches connectivity and re-broadcasts it inside this
 * app's package as a custom network-state intent. The intent carries the transport, a connected
 * flag and, for Wi-Fi, the SSID, the BSSID and an authentication type read from scan results.
 * onCreate creates the notification channel, caches the system managers and wires a
 * CONNECTIVITY_ACTION receiver into a throttled RxJava pipeline. That pipeline compares each
 * snapshot with the last recorded transports, capabilities and access point, and broadcasts when
 * they differ or when no network is active. onStartCommand promotes the service to the foreground
 * only while the app's own process is in the foreground.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.service;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.Utils;
import com.pelsavio.mobile.IDProtection.NativeModule.wifiCheck.YamatoCloudVpnConstatnts;
import com.pelsavio.mobile.IDProtection.R;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class WiFiStateService extends Service {

    private static final String TAG = "[IDP][WiFi][WiFiStateService]";
    /**
     * getNewCapabilities and getNewTransport iterate these keys, so an entry added here extends
     * both the change detection and the transport names that the subscriber can test.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "id";
    private static final String NOTIFICATION_CHANNEL_NAME = "WiFi State Service";

    private static final Map<String, Integer> CAPABILITIES = new ArrayMap<>();
    private static final Map<String, Integer> TRANSPORT = new ArrayMap<>();

    /**
     * These are static, so every instance and the static broadcast helpers share them; initManager
     * must run before any broadcast, or addExtraWifiInfo receives a null wifiManager.
     */
    private static ConnectivityManager connManager;
    private static WifiManager wifiManager;

    /**
     * Assigned inside the Observable.create lambda, which runs synchronously when onCreate
     * subscribes, so it is non-null when it is registered and unregistered.
     */
    private WifiBroadcastReceiver broadcastReceiver;
    private Disposable disposable;

    /**
     * The last recorded state, mutated only by the throttled subscriber; because it starts empty
     * and getNewCapabilities always fills every key, the first event with an active network always
     * counts as changed.
     */
    private Map<String, Boolean> currentCapabilities = new ArrayMap<>();
    private Set<String> currentTransports = new ArraySet<>();
    /**
     * Cleared whenever Wi-Fi leaves the transport set, so reconnecting to the same access point is
     * reported again as a switch.
     */
    private String currentSSID = "";
    private String currentBSSID = "";

    static {
        CAPABILITIES.put("internet", NetworkCapabilities.NET_CAPABILITY_INTERNET);
        CAPABILITIES.put("valid", NetworkCapabilities.NET_CAPABILITY_VALIDATED);

        TRANSPORT.put("wifi", NetworkCapabilities.TRANSPORT_WIFI);
        TRANSPORT.put("cellular", NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    /**
     * Returning null makes the service start-only; clients cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Forwards only the current time for each CONNECTIVITY_ACTION intent, because the subscriber
     * re-reads the network state itself.
     */
    private static class WifiBroadcastReceiver extends BroadcastReceiver {

        private final ObservableEmitter<Long> emitter;

        public WifiBroadcastReceiver(ObservableEmitter<Long> emitter) {
            this.emitter = emitter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                long time = System.currentTimeMillis();
                Log.v(TAG, "onReceive: " + time);
                emitter.onNext(time);
            }
        }
    }

    /**
     * Reports validated networks; networkType starts at -1 and is reset by onLost, so repeated
     * Wi-Fi capability updates are skipped until the network is lost and validated again.
     */
    private static class NetworkCallback extends ConnectivityManager.NetworkCallback {

        private final Context context;
        private int networkType;

        public NetworkCallback(Context context) {
            this.networkType = -1;
            // Keeps the application context rather than the given one, so the callback holds no
            // reference to a shorter-lived component.
            this.context = context.getApplicationContext();
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            Log.d(TAG, "onAvailable: " + network);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            Log.d(TAG, "onCapabilitiesChanged: " + networkCapabilities);

            // Only validated networks are considered; Wi-Fi is tested before cellular, so a
            // network advertising both transports counts as Wi-Fi.
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    if (networkType != YamatoCloudVpnConstatnts.NETWORK_TYPE_WIFI) {
                        notifyConnectivity(context, true, NetworkCapabilities.TRANSPORT_WIFI);
                        networkType = YamatoCloudVpnConstatnts.NETWORK_TYPE_WIFI;
                    }
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    if (networkType != YamatoCloudVpnConstatnts.NETWORK_TYPE_WIFI) {
                        notifyConnectivity(context, true, NetworkCapabilities.TRANSPORT_CELLULAR);
                        networkType = YamatoCloudVpnConstatnts.NETWORK_TYPE_MOBILE;
                    }
                }
            }
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            Log.d(TAG, "onLost: " + network);

            networkType = YamatoCloudVpnConstatnts.NETWORK_TYPE_NONE;
        }
    }

    /**
     * Requires the channel from createNotificationChannel, which exists because onCreate runs
     * before onStartCommand.
     */
    private void createNotificationAndStartForeground() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));

        // On R and newer, the flags become FLAG_IMMUTABLE alone, replacing FLAG_UPDATE_CURRENT
        // rather than adding to it.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flags);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

        notificationBuilder.setSmallIcon(R.drawable.ic_idp_32)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setContentTitle(Utils.getStringWithProductName(this, R.string.foreground_service_notification_title))
                .setContentText(getString(R.string.foreground_service_notification_content))
                .setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();
        // From Q, startForeground also takes a service type, here location; the id 1 must stay
        // non-zero, because startForeground rejects zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            this.startForeground(1, notification);
        }
    }

    private void createNotificationChannel() {
        Log.d(TAG, "[createNotificationChannel]");
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
        mChannel.setShowBadge(false);
        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * A package-visible entry point shared by NetworkCallback and the Rx subscriber.
     */
    static void notifyConnectivity(final Context context, boolean connectivity, int type) {
        sendConnectivityBroadcast(context, connectivity, type);
    }

    /**
     * Every key of CAPABILITIES is always present, and a null argument maps all of them to false,
     * e.g. {internet=false, valid=false}, so equals compares these maps key for key.
     */
    private static Map<String, Boolean> getNewCapabilities(@Nullable NetworkCapabilities networkCapabilities) {
        Map<String, Boolean> capabilities = new ArrayMap<>();
        for (String capability : CAPABILITIES.keySet()) {
            if (networkCapabilities != null) {
                capabilities.put(capability, networkCapabilities.hasCapability(CAPABILITIES.get(capability)));
            } else {
                capabilities.put(capability, false);
            }
        }
        return capabilities;
    }

    /**
     * A null argument gives an empty set; a network with both transports yields both names.
     */
    private static Set<String> getNewTransport(@Nullable NetworkCapabilities networkCapabilities) {
        Set<String> transports = new ArraySet<>();
        if (networkCapabilities != null) {
            for (String transport : TRANSPORT.keySet()) {
                if (networkCapabilities.hasTransport(TRANSPORT.get(transport))) {
                    transports.add(transport);
                }
            }
        }
        return transports;
    }

    /**
     * With coarse location granted, reads the SSID and adds the auth-type extra; otherwise the
     * SSID extra is empty and no auth-type extra is added. The BSSID is added in both branches.
     */
    private static void addExtraWifiInfo(@NonNull final Context context,
                                         @NonNull WifiManager wifiManager,
                                         @NonNull Intent intent) {

        @SuppressLint("HardwareIds") WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String bssid;
        String ssid;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            bssid = wifiInfo.getBSSID();
            ssid = wifiInfo.getSSID();
            intent.putExtra("WIFI_DETAIL_AUTH_TYPE", getWiFiAuthType(wifiManager, bssid));
        } else {
            bssid = wifiInfo.getBSSID();
            ssid = "";
        }
        intent.putExtra("WIFI_DETAIL_STATE_BSSID", bssid);
        intent.putExtra("WIFI_DETAIL_STATE_SSID", ssid);
    }

    /**
     * Only a process named exactly as the package matches, so one named with a suffix is ignored;
     * a null list or no match gives false.
     */
    private boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        if (appProcessInfos != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfos) {
                if (appProcess.processName.equals(getPackageName())) {
                    return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * setPackage limits delivery to this app. Wi-Fi and cellular each add their own connectivity
     * flag plus the type; -1 adds only the none type; any other transport value sends the action
     * without extras.
     */
    @SuppressLint("HardwareIds")
    private static void sendConnectivityBroadcast(@NonNull final Context context, boolean connected, int transport) {
        Log.d(TAG, "sendConnectivityBroadcast: connectivity:" + connected + " type:" + transport);
        Intent intent = new Intent("com.pelsavio.vpn.cloud.NETWORK_STATE_ACTION");
        intent.setPackage(context.getPackageName());

        // network type extra: 1 = wifi, 2 = mobile data, 3 = unknown
        if (transport == NetworkCapabilities.TRANSPORT_WIFI) {
            intent.putExtra("com.pelsavio.vpn.cloud.NETWORK_WIFI_CONNECTIVITY", connected);
            intent.putExtra("com.pelsavio.vpn.cloud.NETWORK_TYPE", YamatoCloudVpnConstatnts.NETWORK_TYPE_WIFI);
            addExtraWifiInfo(context, wifiManager, intent);

        } else if (transport == NetworkCapabilities.TRANSPORT_CELLULAR) {
            intent.putExtra("com.pelsavio.vpn.cloud.NETWORK_MOBILE_CONNECTIVITY", connected);
            intent.putExtra("com.pelsavio.vpn.cloud.NETWORK_TYPE", YamatoCloudVpnConstatnts.NETWORK_TYPE_MOBILE);

        } else if (transport == -1) {
            intent.putExtra("com.pelsavio.vpn.cloud.NETWORK_TYPE", YamatoCloudVpnConstatnts.NETWORK_TYPE_NONE);
        }

        context.sendBroadcast(intent);
    }

    /**
     * Finds the scan result whose BSSID matches and classifies its capabilities string; an empty
     * BSSID, null results or no match give the unknown type.
     */
    @SuppressLint("MissingPermission")
    private static int getWiFiAuthType(@NonNull WifiManager wifiManager, @NonNull String bssid) {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults != null && !TextUtils.isEmpty(bssid)) {
            for (ScanResult scanResult : scanResults) {
                if (TextUtils.equals(bssid, scanResult.BSSID)) {
                    String capabilities = scanResult.capabilities;
                    // Order matters. '[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]' contains WPA2 and
                    // 'WPA-', so it gives WPA/WPA2. '[WPA2-PSK-CCMP][ESS]' lacks 'WPA-', so it
                    // gives WPA2. '[WPA2-EAP-CCMP]' gives WPA2, since WPA2 is tested before EAP.
                    // '[ESS]' gives no password.
                    if (capabilities.toUpperCase().contains("WEP")) {
                        Log.d(TAG, "Wifi WEP");
                        return YamatoCloudVpnConstatnts.WIFI_AUTH_TYPE_WEP;
                    } else if (capabilities.toUpperCase().contains("WPA2")) {
                        if (capabilities.toUpperCase().contains("WPA-")) {
                            Log.d(TAG, "Wifi WPA-WPA2");
                            return YamatoCloudVpnConstatnts.WIFI_AUTH_TYPE_WPA_WPA2;
                        }
                        Log.d(TAG, "Wifi WAP2");
                        return YamatoCloudVpnConstatnts.WIFI_AUTH_TYPE_WPA2;
                    } else if (capabilities.toUpperCase().contains("WPA")) {
                        Log.d(TAG, "Wifi WAP");
                        return YamatoCloudVpnConstatnts.WIFI_AUTH_TYPE_WPA;
                    } else if (capabilities.toUpperCase().contains("EAP")) {
                        Log.d(TAG, "Wifi EAP");
                        return YamatoCloudVpnConstatnts.WIFI_AUTH_TYPE_EAP;
                    } else {
                        Log.d(TAG, "Wifi NO PWD");
                        return YamatoCloudVpnConstatnts.WIFI_AUTH_TYPE_NO_PASS;
                    }
                }
            }
        }
        // unknown auth type
        return YamatoCloudVpnConstatnts.WIFI_AUTH_TYPE_UNKNOWN;
    }

    private static void initManager(Context context) {
        connManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // The channel and the managers must exist before startForeground or the subscriber can use
        // them.
        createNotificationChannel();
        initManager(this);

        // The create lambda only hands the emitter to a new receiver. throttleLast passes on the
        // latest timestamp at the end of each two-second window, on RxJava's computation
        // scheduler, so a burst of broadcasts triggers one check.
        disposable = Observable.<Long>create(emitter -> {
                    broadcastReceiver = new WifiBroadcastReceiver(emitter);
                })
                .throttleLast(2, TimeUnit.SECONDS)
                .subscribe(timestamp -> {
                    // Read before getActiveNetwork and used only for the connected flag sent
                    // later.
                    NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
                    Log.d(TAG, "[CONNECTIVITY_ACTION] " + timestamp + " "
                            + activeNetwork);

                    Network network = connManager.getActiveNetwork();
                    if (network != null) {

                        NetworkCapabilities networkCapabilities = connManager.getNetworkCapabilities(network);
                        if (networkCapabilities != null) {
                            Log.v(TAG, "NetworkCapabilities: " + networkCapabilities);
                        }
                        // ssid and bssid stay empty unless the wifi transport is present.
                        Map<String, Boolean> newCapabilities = getNewCapabilities(networkCapabilities);
                        Set<String> newTransports = getNewTransport(networkCapabilities);

                        String ssid = "";
                        String bssid = "";
                        if (newTransports.contains("wifi")) {
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            if (wifiInfo != null) {
                                ssid = wifiInfo.getSSID();
                                bssid = wifiInfo.getBSSID();
                            }
                        }

                        // Example: roaming between two access points of one network keeps
                        // transports {wifi} and capabilities equal, but the BSSID differs, so only
                        // wifiSwitched is true and a Wi-Fi broadcast is still sent.
                        boolean transportChanged = !newTransports.equals(currentTransports);
                        boolean capabilitiesChanged = !newCapabilities.equals(currentCapabilities);
                        boolean wifiSwitched = false;

                        if (newTransports.contains("wifi")) {
                            if (!TextUtils.equals(ssid, currentSSID) || !TextUtils.equals(bssid, currentBSSID)) {
                                wifiSwitched = true;
                            }
                        }

                        if (transportChanged) {
                            Log.d(TAG, "transport changed: " + newTransports);
                            currentTransports = newTransports;
                            if (!newTransports.contains("wifi")) {
                                currentSSID = "";
                                currentBSSID = "";
                            }
                        }
                        if (capabilitiesChanged) {
                            Log.d(TAG, "capabilities changed: " + newCapabilities);
                            currentCapabilities = newCapabilities;
                        }

                        if (wifiSwitched) {
                            Log.d(TAG, "wifi changed: " + ssid);
                            currentSSID = ssid;
                            currentBSSID = bssid;
                        }

                        // Wi-Fi wins when both transports are present, and transport stays -1 with
                        // neither; a null activeNetwork sends false.
                        if (transportChanged || capabilitiesChanged || wifiSwitched) {
                            int transport = -1;
                            if (currentTransports.contains("wifi")) {
                                transport = NetworkCapabilities.TRANSPORT_WIFI;
                            } else if (currentTransports.contains("cellular")) {
                                transport = NetworkCapabilities.TRANSPORT_CELLULAR;
                            }
                            boolean connectivity = activeNetwork != null && activeNetwork.isConnected();
                            notifyConnectivity(this, connectivity, transport);
                        }

                    } else {
                        // Resets to the null-network baseline and broadcasts a disconnection with
                        // transport -1 on every such throttled event, not only on a change.
                        currentCapabilities = getNewCapabilities(null);
                        currentTransports = getNewTransport(null);
                        currentSSID = "";
                        currentBSSID = "";
                        notifyConnectivity(this, false, -1);
                    }

                }, error -> Log.e(TAG, "Error received: " + error.getMessage(), error));

        // Registered after subscribing, so every event reaches a live emitter;
        // RECEIVER_NOT_EXPORTED keeps other apps from sending to this receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing first means no late emission reaches the subscriber before the receiver is
        // unregistered.
        disposable.dispose();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Received start id " + startId + ": " + intent);
        // Only the foreground path returns START_STICKY, which asks the system to recreate the
        // service if it is killed; every other path, including both catches, returns
        // START_NOT_STICKY without calling startForeground.
        try {
            if (isAppInForeground()) {
                createNotificationAndStartForeground();
                return START_STICKY;
            } else {
                Log.w(TAG, "App is not in foreground, cannot start foreground service");
                return START_NOT_STICKY;
            }
        } catch (ForegroundServiceStartNotAllowedException e) {
            // Java requires this more specific catch to come before the general Exception one.
            Log.e(TAG, "Failed to start foreground service: " +
                    ExceptionMessages.getExceptionMessage(e));
            return START_NOT_STICKY;
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error starting service: " + e.getMessage());
            return START_NOT_STICKY;
        }
    }
}
