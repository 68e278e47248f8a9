/*
 * Starts MainActivity under Robolectric and checks how the app starts up. The application object
 * must be the context that three globals hand out, and the permission prompts come in order:
 * notifications first, then location. Also covered are a notification's payload handed to the
 * script, the "NativeContext" answers and the "LogModule" logging. Script modules are called by
 * name through AppHost.call, and each test gets a fresh AppHost.
 */
package com.pelsavio.mobile.IDProtection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.pelsavio.mobile.IDProtection.NativeModule.LocalNotification.NotificationConst;
import com.pelsavio.mobile.IDProtection.NativeModule.application.AppKeys;
import com.pelsavio.mobile.IDProtection.NativeModule.application.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @Test
    public void appStartsAndGrantingNotificationsLeadsToTheLocationPrompt() {
        MainActivity activity = host.start(new Intent(host.app, MainActivity.class));
        // The application object is the context that MainApplication and both Global helpers hand
        // out.
        assertSame(host.app, MainApplication.instance());
        assertSame(host.app, com.pelsavio.android.base.util.Global.getAppContext());
        assertSame(host.app, Global.get(AppKeys.KeyAppContext));
        // A dialog is showing as soon as the activity starts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With nothing granted, the first prompt asks for POST_NOTIFICATIONS alone.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        shadowOf(host.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // idle runs the work the activity posts after the grant, and that work asks for location.
        host.idle();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void withNotificationsAllowedTheAppStartsWithTheLocationPrompt() {
        // With notifications already allowed, the notification prompt is skipped and the location
        // prompt comes first.
        shadowOf(host.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = host.start(new Intent(host.app, MainActivity.class));
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void launchFromANotificationKeepsItsPayloadForTheScript() throws Exception {
        // The launch intent carries a category, an id given as the string "7" and a JSON payload.
        host.start(new Intent(host.app, MainActivity.class)
                .putExtra(NotificationConst.DATA_CATEGORY, NotificationConst.CATEGORY_PROMOTION_NOTIFICATION)
                .putExtra(NotificationConst.ID, "7")
                .putExtra(NotificationConst.DATA_PAYLOAD, "{\"offer\":\"x\"}"));
        // getInitialNotification hands the payload back unchanged.
        assertEquals("{\"offer\":\"x\"}", host.call("LocalNotification", "getInitialNotification").toString());
    }

    @Test
    public void nativeContextAnswersFromTheApp() throws Exception {
        // ANDROID_ID is set first so getUniqueId has a known value.
        Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("com.pelsavio.mobile.IDProtection", host.call("NativeContext", "getAppId").value);
        assertEquals("1.21.1806", host.call("NativeContext", "getAppBundleVersion").value);
        assertEquals("a1b2", host.call("NativeContext", "getUniqueId").value);
        assertEquals(true, host.call("NativeContext", "areNotificationsEnabled").value);
        // A shared item written under "caid" is read back with the same value.
        host.call("NativeContext", "setSharedItem", "caid", "42");
        assertEquals("42", host.call("NativeContext", "getSharedItem", "caid").value);
        // The license text includes the entry for React Native.
        assertTrue(((String) host.call("NativeContext", "getThirdPartyLicense").value).contains("React Native  MIT License\n"));

        host.call("NativeContext", "openAppSettingPage");
        // openAppSettingPage starts the app's details page in system settings, with a package: URI
        // naming the app.
        Intent settings = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.pelsavio.mobile.IDProtection", settings.getDataString());
    }

    @Test
    public void expiredLicenceTriggersTheWifiCheck() throws Exception {
        host.call("NativeContext", "setSharedItem", "license_expired", "false");
        // Setting license_expired to "false" broadcasts nothing.
        assertTrue(shadowOf(host.app).getBroadcastIntents().isEmpty());
        host.call("NativeContext", "setSharedItem", "license_expired", "true");
        // Only "true" broadcasts the network-state action that starts the Wi-Fi check.
        assertEquals("com.pelsavio.vpn.cloud.NETWORK_STATE_ACTION", shadowOf(host.app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void nativeLogReachesTheLogAndTheDayFile() throws Exception {
        host.call("LogModule", "nativeLog", "careful", "warn");
        host.call("LogModule", "nativeLog", "broken", "error");
        // nativeLog maps the level names to log priorities and adds the "[RN]" prefix.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.type == android.util.Log.WARN && log.msg.equals("[RN]careful")));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.type == android.util.Log.ERROR && log.msg.equals("[RN]broken")));
        // Locale.US keeps the digits of the day file's name ASCII whatever the device locale is.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Each line is appended to a yyyy-MM-dd.log file for today in the app's "log" directory.
        String written = new String(Files.readAllBytes(new File(host.app.getDir("log", 0), day + ".log").toPath()));
        assertTrue(written.contains("[RN]careful\n"));
        assertTrue(written.contains("[RN]broken\n"));
    }
}
