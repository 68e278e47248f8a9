/*
 * Checks the Wi-Fi security feature under Robolectric. Joining a network broadcasts its state, and
 * WiFiCheckService rates the network, posts or takes back the risk notification, and logs
 * analytics events. Rated networks are staged and reported to the maven_endpoint server once a
 * day, and heartbeat workers pulse every four hours. Sign-out, an expired licence or denied
 * background location stop the checks. Each test opens a StandInServer on the endpoint's port in
 * setUp and stops it in tearDown. Most checks go through check, which reads the last result kept
 * by SecureMeNativeHelper.
 */
package com.pelsavio.mobile.IDProtection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.pelsavio.mobile.IDProtection.NativeModule.LocalNotification.NotificationConst;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.helper.AppState;
import com.pelsavio.mobile.IDProtection.NativeModule.service.WiFiCheckService;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.HeartbeatWorker;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.PreferenceHelper;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.SecureMeNativeHelper;
import com.pelsavio.mobile.IDProtection.NativeModule.wifiCheck.SecurityWiFiResult;
import com.pelsavio.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WifiSecurityTest {
    /**
     * The risk notification is posted under the hash code of PUSH_ID_WIFI_ISSUE, so the tests look
     * it up and cancel it by that number.
     */
    private static final int WIFI_RISK = NotificationConst.PUSH_ID_WIFI_ISSUE.hashCode();
    private static final String NETWORK_STATE = "com.pelsavio.vpn.cloud.NETWORK_STATE_ACTION";
    /**
     * Fine and coarse location, used both for grants and for comparing the prompts.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private AppHost host;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // The server must be listening before the activity starts, because reports go to its port.
        server = new StandInServer(Uri.parse(host.app.getString(R.string.maven_endpoint)).getPort());
        // Every test starts with a caid already in the shared items.
        host.call("NativeContext", "setSharedItem", "caid", "42");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The user allowed notifications and all location access: MainActivity starts the Wi-Fi services. */
    private void startWithWifiSecurity() throws Exception {
        // Background location is granted as well; the sign-out test later denies it to stop the
        // checks.
        shadowOf(host.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, LOCATION[0], LOCATION[1], Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        host.start(new Intent(host.app, MainActivity.class));
        host.runStarted();
    }

    /** The device joins the Wi-Fi and the check that WiFiCheckService starts for it runs to its end. */
    private SecurityWiFiResult check(String ssid, String bssid, String capabilities) throws Exception {
        // After the join, a second of scheduled time passes and settle lets the background check
        // finish.
        host.joinWifi(ssid, bssid, capabilities);
        host.idleFor(Duration.ofSeconds(1));
        host.settle();
        // When no check ran, this still returns the previous network's result, which several
        // assertions compare against.
        return SecureMeNativeHelper.getLastWiFiResult();
    }

    private Intent lastSent(String action) {
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        // Searches newest first and returns null when no broadcast has that action.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    private static long logged(String tag, String text) {
        // Counts are cumulative over the whole test, because the captured log is never cleared.
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.contains(text)).count();
    }

    private static long events(String text) {
        // Analytics events are read from the FirebaseAnalytics log tag.
        return logged("FirebaseAnalytics", text);
    }

    @Test
    public void networkWatchReportsEachJoinedWifiWithTheAuthTypeOfItsScan() throws Exception {
        startWithWifiSecurity();
        // Joining alone, without a check, broadcasts the network state.
        host.joinWifi("HomeNet", "11:22:33:44:55:66", "[WPA2-PSK-CCMP][ESS]");
        Intent state = lastSent(NETWORK_STATE);
        // Type 1 is sent, with the SSID in quotes as the platform reports it.
        assertEquals(1, state.getIntExtra("com.pelsavio.vpn.cloud.NETWORK_TYPE", 0));
        assertEquals("\"HomeNet\"", state.getStringExtra("WIFI_DETAIL_STATE_SSID"));
        assertEquals("11:22:33:44:55:66", state.getStringExtra("WIFI_DETAIL_STATE_BSSID"));
        // The auth-type code comes from the scan's capabilities string.
        assertEquals(53, state.getIntExtra("WIFI_DETAIL_AUTH_TYPE", 0));

        String[] capabilities = {"[ESS]", "[WEP][ESS]", "[WPA-PSK-TKIP][ESS]", "[RSN-EAP-CCMP][ESS]", "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]"};
        // Each code pairs with the capabilities string at the same index, and a failure message
        // names the string; the mixed WPA and WPA2 string gets a code of its own.
        int[] authTypes = {50, 51, 52, 54, 56};
        for (int i = 0; i < capabilities.length; i++) {
            host.joinWifi("Net" + i, "aa:bb:cc:dd:ee:0" + i, capabilities[i]);
            assertEquals(capabilities[i], authTypes[i], lastSent(NETWORK_STATE).getIntExtra("WIFI_DETAIL_AUTH_TYPE", 0));
        }
    }

    @Test
    public void wifiCheckWarnsOfAnOpenOrWeakWifiAndTakesTheWarningBackForASafeOne() throws Exception {
        startWithWifiSecurity();
        host.home();
        // An open network with no reachable captive-portal probe counts as captive and
        // unencrypted.
        SecurityWiFiResult open = check("CafeFree", "aa:bb:cc:dd:ee:01", "[ESS]");
        // Offline the captive-portal probe fails, so the server check is skipped: the security alone decides.
        assertEquals("aa:bb:cc:dd:ee:01", open.bssid);
        assertTrue(open.isCaptive);
        assertEquals(0, open.isWiFiEncrypted);
        assertNotNull(host.notification(WIFI_RISK));
        assertEquals(1, events("wifisecurity=risk"));
        // A finished check is also announced by the WIFI_CHECK_FINISH broadcast.
        assertNotNull(lastSent(WiFiCheckService.WIFI_CHECK_FINISH));

        host.notifications().cancel(WIFI_RISK);
        // After the notification is cancelled, a WEP network rates 3 and posts the warning again.
        assertEquals(3, check("OldCafe", "aa:bb:cc:dd:ee:02", "[WEP][ESS]").isWiFiEncrypted);
        assertNotNull(host.notification(WIFI_RISK));

        // A WPA2 network rates 1 and takes the warning back.
        assertEquals(1, check("HomeNet", "11:22:33:44:55:66", "[WPA2-PSK-CCMP][ESS]").isWiFiEncrypted);
        assertNull(host.notification(WIFI_RISK));
        assertEquals(1, events("wifisecurity=safe"));
        // The risk count of 2 covers the open and the WEP networks.
        assertEquals(2, events("wifisecurity=risk"));
    }

    @Test
    public void signedOutWithAnExpiredLicenceOrWithoutLocationNoWifiIsChecked() throws Exception {
        startWithWifiSecurity();
        host.home();
        check("CafeFree", "aa:bb:cc:dd:ee:01", "[ESS]");
        // Signing out takes the warning away at once.
        host.call("Autofill", "setIsSignout", true);
        assertNull(host.notification(WIFI_RISK));
        // While signed out, a new join is not checked, so the last result still names the first
        // network.
        assertEquals("aa:bb:cc:dd:ee:01", check("OldCafe", "aa:bb:cc:dd:ee:02", "[WEP][ESS]").bssid);

        host.call("Autofill", "setIsSignout", false);
        // Signing back in rechecks the current network without a new join.
        host.idleFor(Duration.ofSeconds(1));
        host.settle();
        assertEquals("aa:bb:cc:dd:ee:02", SecureMeNativeHelper.getLastWiFiResult().bssid);
        assertNotNull(host.notification(WIFI_RISK));

        host.call("NativeContext", "setSharedItem", "license_expired", "true");
        // An expired licence also takes the warning away and stops further checks.
        assertNull(host.notification(WIFI_RISK));
        assertEquals("aa:bb:cc:dd:ee:02", check("CafeFree", "aa:bb:cc:dd:ee:01", "[ESS]").bssid);

        host.call("NativeContext", "setSharedItem", "license_expired", "false");
        // With the licence valid again, denying background location alone keeps the next join
        // unchecked.
        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        assertEquals("aa:bb:cc:dd:ee:02", check("Cafe2", "aa:bb:cc:dd:ee:03", "[ESS]").bssid);
    }

    /** Restarting the VPN is the privacy filter's part; here only that it is asked for counts. */
    private static void restartingTheVpn(Callable<?> action) throws Exception {
        try {
            // Only LinkageError is swallowed, so any other failure still fails the test.
            action.call();
        } catch (LinkageError vpnEngineNotInThisBuild) {
            // VpnManager loads the engine's native library, which the privacy filter's stand-in provides.
        }
    }

    @Test
    public void withProtectionOnTheVpnIsRestartedAfterACheckAndAtBoot() throws Exception {
        startWithWifiSecurity();
        // With protection on, both a finished check and a boot ask for the VPN restart.
        host.call("PrivacyFilter", "setProtectionPreference", true);
        restartingTheVpn(() -> check("HomeNet", "11:22:33:44:55:66", "[WPA2-PSK-CCMP][ESS]"));
        restartingTheVpn(() -> {
            host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            host.idle();
            return null;
        });
        // Each request is counted by startVpnBackground's log line under this tag: one for the
        // check and one for the boot.
        assertEquals(2, logged("[IDP][Wifi][PrivacyFilter]", "Enter startVpnBackground()"));
    }

    @Test
    public void scriptAsksWifiLocationAndTheLastCheckAndTurnsLocationOn() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = host.start(new Intent(host.app, MainActivity.class));
        // Wi-Fi reads as on by default and follows setWifiEnabled.
        assertEquals(true, host.call("PrivacyFilter", "getIsWiFiTurnedOn").value);
        ((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        assertEquals(false, host.call("PrivacyFilter", "getIsWiFiTurnedOn").value);
        ((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);

        // With only notifications granted, location reads as off.
        assertEquals(false, host.call("PrivacyFilter", "getIsLocationTurnedOn").value);
        host.call("PrivacyFilter", "requestTurnOnLocation");
        // requestTurnOnLocation first asks for fine and coarse location.
        assertArrayEquals(LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(host.app).grantPermissions(LOCATION);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, LOCATION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Granting both leads to a second prompt for background location.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Location reads as on only once background location is granted too.
        assertEquals(true, host.call("PrivacyFilter", "getIsLocationTurnedOn").value);

        host.joinWifi("CafeFree", "aa:bb:cc:dd:ee:01", "[ESS]");
        // The first call starts a check of the joined network; the second call, made three seconds
        // later, reads its result.
        host.call("PrivacyFilter", "getWiFiScanResult");
        host.idleFor(Duration.ofSeconds(3));
        host.settle();
        // The SSID stays quoted, and an open network rates as both passwordless and weak.
        assertEquals("{\"ssid\":\"\\\"CafeFree\\\"\",\"bssid\":\"aa:bb:cc:dd:ee:01\",\"isPasswordless\":true,\"isWeakPassword\":true,\"isSSLStrip\":false}",
                host.call("PrivacyFilter", "getWiFiScanResult").toString());
        MainActivity.showWifiSecurityNotification(host.app);
        // Tapping the warning launches the app, and that launch sets the flag the script reads.
        host.tap(WIFI_RISK);
        host.runStarted();
        assertEquals(true, host.call("PrivacyFilter", "getIsAppLaunchedByWifiNotification").value);
        // Resetting clears the flag, so a later launch of another kind reads false.
        host.call("PrivacyFilter", "resetAppLaunchedByWifiNotificationFlag");
        assertEquals(false, host.call("PrivacyFilter", "getIsAppLaunchedByWifiNotification").value);
    }

    /** The scan reports among what the stand-in server received (other runs on this machine may use its port). */
    private List<String> reports() {
        // Only the scan-report posts are kept, so other requests to the port do not shift the
        // indices.
        return server.received.stream().filter(request -> request.startsWith("POST /api/v1/scan/wifi ")).collect(Collectors.toList());
    }

    private List<JSONObject> reported(int report) throws Exception {
        // report indexes the filtered list, and the JSON body starts at the first brace.
        String received = reports().get(report);
        JSONArray wifi = new JSONObject(received.substring(received.indexOf('{'))).getJSONArray("wifi");
        List<JSONObject> entries = new java.util.ArrayList<>();
        for (int i = 0; i < wifi.length(); i++) {
            entries.add(wifi.getJSONObject(i));
        }
        return entries;
    }

    @Test
    public void scanReportSendsTheStagedWifisOnceADayAndThenStartsAfresh() throws Exception {
        startWithWifiSecurity();
        check("HomeNet", "11:22:33:44:55:66", "[WPA2-PSK-CCMP][ESS]");
        check("CafeFree", "aa:bb:cc:dd:ee:01", "[ESS]");
        // The first check reports at once, and the second network is only staged because a report
        // was already sent that day.
        assertEquals(1, reports().size());
        List<JSONObject> first = reported(0);
        assertEquals(1, first.size());
        // The reported bssid field joins the SSID and the BSSID.
        assertEquals("HomeNet11:22:33:44:55:66", first.get(0).getString("bssid"));
        assertEquals("{\"IsPassword\":\"Y\",\"AuthType\":\"WPA2\",\"IsSSLbump\":\"N\"}", first.get(0).getJSONObject("scan").toString());

        // A day after the report:
        PreferenceHelper.getInstance(host.app).setLastWiFiUpdateTime(System.currentTimeMillis() - Duration.ofHours(25).toMillis());
        // Moving the last report 25 hours back passes the one-day limit, so this check sends the
        // staged CafeFree together with OldCafe, and HomeNet is not sent again.
        check("OldCafe", "aa:bb:cc:dd:ee:02", "[WEP][ESS]");
        List<JSONObject> second = reported(1);
        assertEquals(2, second.size());
        assertEquals("CafeFree", second.get(0).getString("ssid"));
        // An open network's scan carries no AuthType key.
        assertEquals("{\"IsPassword\":\"N\",\"IsSSLbump\":\"N\"}", second.get(0).getJSONObject("scan").toString());
        assertEquals("OldCafe", second.get(1).getString("ssid"));
        assertEquals("WEP", second.get(1).getJSONObject("scan").getString("AuthType"));
    }

    @Test
    public void heartbeatsPulseEveryFourHoursAndTheWifiOneStopsWithAnExpiredLicenceOrSignOut() throws Exception {
        // Only foreground location is granted here, and no activity is started.
        shadowOf(host.app).grantPermissions(LOCATION);
        host.joinWifi("HomeNet", "11:22:33:44:55:66", "[WPA2-PSK-CCMP][ESS]");
        // BootReceiver's call while protection is on (a boot would also restart the VPN: see above).
        host.call("PrivacyFilter", "setProtectionPreference", true);
        // The VPN heartbeat is scheduled while protection is on, and protection is switched off
        // again before the boot so the boot does not restart the VPN.
        HeartbeatWorker.scheduleVpnHeartbeat(host.app);
        host.call("PrivacyFilter", "setProtectionPreference", false);
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.settle();
        // Right after the boot, each heartbeat has pulsed once.
        assertEquals(1, events("privacy_protection_pulse"));
        assertEquals(1, events("wifi_security_pulse"));
        host.idleFor(Duration.ofHours(4));
        host.settle();
        // Four hours later each heartbeat has pulsed a second time.
        assertEquals(2, events("privacy_protection_pulse"));
        assertEquals(2, events("wifi_security_pulse"));

        host.call("NativeContext", "setSharedItem", "license_expired", "true");
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.idleFor(Duration.ofHours(4));
        host.settle();
        assertEquals(3, events("privacy_protection_pulse"));
        // With an expired licence, only the privacy pulse goes on.
        assertEquals(2, events("wifi_security_pulse"));

        host.call("NativeContext", "setSharedItem", "license_expired", "false");
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.settle();
        // With the licence valid again, the boot brings an immediate Wi-Fi pulse.
        assertEquals(3, events("wifi_security_pulse"));
        host.call("Autofill", "setIsSignout", true);
        // After sign-out the Wi-Fi beat is scheduled again, yet it does not pulse through the next
        // four hours, while the privacy pulse reaches 4.
        HeartbeatWorker.scheduleWifiHeartbeat(host.app);
        host.idleFor(Duration.ofHours(4));
        host.settle();
        assertEquals(4, events("privacy_protection_pulse"));
        assertEquals(3, events("wifi_security_pulse"));
    }

    @Test
    public void bootWhileSignedInSchedulesTheBeatsMarksTheUpdateAndStartsTheWifiServices() throws Exception {
        startWithWifiSecurity();
        host.call("Autofill", "setIsSignout", true);
        // A package replacement while signed out neither marks the update, starts a service nor
        // enqueues the Wi-Fi heartbeat.
        host.app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        host.settle();
        assertFalse(AppState.getPackageUpdated(host.app));
        assertTrue(host.runStarted().isEmpty());
        assertTrue(WorkManager.getInstance(host.app).getWorkInfosForUniqueWork("WifiSecurityHeartbeat").get().isEmpty());

        host.call("Autofill", "setIsSignout", false);
        host.app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        host.settle();
        assertTrue(AppState.getPackageUpdated(host.app));
        // Signed in, the same broadcast starts the check service and then the state service, in
        // that order.
        assertEquals(List.of("started service .NativeModule.service.WiFiCheckService", "started service .NativeModule.service.WiFiStateService"), host.runStarted());
        // The unique heartbeat work is enqueued and waits for its next run.
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(host.app).getWorkInfosForUniqueWork("WifiSecurityHeartbeat").get().get(0).getState());
    }
}
