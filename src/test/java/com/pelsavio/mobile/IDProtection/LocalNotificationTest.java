/*
 * Tests the LocalNotification module: scheduling at a fire time in epoch seconds, firing as
 * Robolectric's clock advances, cancelling, handling taps and dismissals, and restoring stored
 * notifications after a reboot or an app update. Each test schedules through AppHost, advances
 * time with idleFor, and then checks the posted notifications, the module's shared preferences,
 * FirebaseAnalytics log lines and events sent to the script. setUp captures the current time in
 * seconds and replaces the static event sink with one that records each event as "name json";
 * tearDown restores the previous sink, so later tests keep their own.
 */
package com.pelsavio.mobile.IDProtection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Intent;

import com.facebook.react.bridge.BridgeJson;
import com.facebook.react.bridge.ReactContext;
import com.pelsavio.mobile.IDProtection.NativeModule.LocalNotification.NotificationConst;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/** Fire dates count from the device's clock, which under Robolectric moves with idleFor. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private AppHost host;
    /**
     * Current device time in seconds; schedule adds its delay to it to get the fire time.
     */
    private long now;
    private final List<String> events = new ArrayList<>();
    private BiConsumer<String, Object> sink;

    @Before
    public void setUp() {
        host = new AppHost();
        now = ShadowSystem.currentTimeMillis() / 1000;
        sink = ReactContext.eventSink;
        ReactContext.eventSink = (name, data) -> events.add(name + " " + BridgeJson.stringify(data));
    }

    @After
    public void tearDown() {
        ReactContext.eventSink = sink;
    }

    private void schedule(String id, long inSeconds) throws Exception {
        // Arguments are id, title, body, payload and fire time; the posted notification's id is
        // the string id's hashCode, as later lookups assume.
        AppHost.Result result = host.call("LocalNotification", "scheduleNotification", id, "Title " + id, "Body " + id, Map.of("k", "v"), now + inSeconds);
        // The call must have settled without a rejection.
        assertTrue(result.settled && result.rejection == null);
    }

    private void idle(long seconds) {
        host.idleFor(Duration.ofSeconds(seconds));
    }

    private boolean logged(String event) {
        // The trailing space keeps "sent_a" from matching an event such as "sent_ab".
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("Logging event: " + event + " "));
    }

    private Map<String, ?> stored() {
        return host.app.getSharedPreferences(NotificationConst.NOTIFICATION_PREF, 0).getAll();
    }

    /** The device is off or the app replaced: its alarms are gone, then the system broadcast comes. */
    private void restart(String action) {
        // Alarms are cancelled first, so only the broadcast can bring them back.
        host.app.getSystemService(AlarmManager.class).cancelAll();
        host.app.sendBroadcast(new Intent(action));
        host.idle();
    }

    @Test
    public void scheduledNotificationsFireEachAtItsOwnTime() throws Exception {
        schedule("a", 60);
        schedule("b", 120);
        // At 59 s nothing is shown; one more second reaches a's 60 s fire time.
        idle(59);
        assertEquals(0, host.notifications().getActiveNotifications().length);
        idle(1);
        Notification a = host.notification("a".hashCode());
        assertEquals(NotificationConst.CHANNEL_ID, a.getChannelId());
        assertEquals(R.drawable.ic_idp_32, a.getSmallIcon().getResId());
        assertEquals("Title a", a.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body a", a.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(logged("sent_a"));
        // b, due at 120 s, is still pending at 60 s and shows after 60 more.
        assertNull(host.notification("b".hashCode()));
        idle(60);
        assertNotNull(host.notification("b".hashCode()));
    }

    @Test
    public void cancelledNotificationNeverFiresAndAnUnknownIdIsCancelledQuietly() throws Exception {
        schedule("c", 60);
        assertNull(host.call("LocalNotification", "cancelNotification", "c").rejection);
        assertNull(host.call("LocalNotification", "cancelNotification", "unknown").rejection);
        assertTrue(logged("cancel_c") && logged("cancel_unknown"));
        // No stored key for c remains, and on failure the message shows the stored contents.
        assertTrue(stored().toString(), stored().keySet().stream().noneMatch(key -> key.startsWith("c_")));
        idle(120);
        assertEquals(0, host.notifications().getActiveNotifications().length);
    }

    @Test
    public void cancelAllNotificationsCancelsEveryScheduledOne() throws Exception {
        schedule("d", 60);
        schedule("e", 90);
        AppHost.Result result = host.call("LocalNotification", "cancelAllNotifications");
        assertNull(result.rejection);
        assertTrue(stored().isEmpty());
        idle(120);
        // After a boot restore with an empty store, nothing fires.
        restart(Intent.ACTION_BOOT_COMPLETED);
        idle(120);
        assertEquals(0, host.notifications().getActiveNotifications().length);
    }

    @Test
    public void tapOnAWarmStartSendsThePayloadToTheScript() throws Exception {
        // Warm start: MainActivity is running before the tap.
        host.start(new Intent(host.app, MainActivity.class));
        schedule("7", 10);
        idle(10);
        host.tap("7".hashCode());
        // Runs the activities the tap started, so the payload reaches the script as an event.
        host.runStarted();
        // The Wi-Fi notification is handled the same way, with its own identifier.
        MainActivity.showWifiSecurityNotification(host.app);
        host.tap(NotificationConst.PUSH_ID_WIFI_ISSUE.hashCode());
        host.runStarted();
        assertEquals(List.of("idp_push_opened {\"identifier\":\"7\"}",
                "idp_push_opened {\"identifier\":\"" + NotificationConst.PUSH_ID_WIFI_ISSUE + "\"}"), events);
        assertTrue(logged("app_launch_by_notification"));
        // Tapped notifications are removed.
        assertEquals(0, host.notifications().getActiveNotifications().length);
    }

    @Test
    public void tapOnAColdStartKeepsThePayloadForOneInitialNotificationCall() throws Exception {
        // Cold start: no activity is started before the tap; the tap itself launches MainActivity.
        schedule("8", 10);
        idle(10);
        host.tap("8".hashCode());
        host.runStarted();
        assertNotNull(host.main);
        assertEquals("{\"identifier\":\"8\"}", host.call("LocalNotification", "getInitialNotification").toString());
        // The payload is handed out once; the second call gets an empty object.
        assertEquals("{}", host.call("LocalNotification", "getInitialNotification").toString());
        // A cold start sends no event to the script.
        assertTrue(events.isEmpty());
    }

    @Test
    public void dismissConsumesTheNotificationAndLogsIt() throws Exception {
        schedule("f", 10);
        idle(10);
        // A fired notification keeps f_state until it is dismissed.
        assertTrue(stored().containsKey("f_state"));
        host.dismiss("f".hashCode());
        assertTrue(logged("user_ignored_f"));
        assertFalse(stored().containsKey("f_state"));
    }

    @Test
    public void bootAndUpdateRestoreStoredNotificationsAndAPastOneFiresAtOnce() throws Exception {
        schedule("past", 30);
        schedule("later", 60);
        // With alarms gone, "past" (due at 30 s) does not fire by 40 s.
        host.app.getSystemService(AlarmManager.class).cancelAll();
        idle(40);
        assertEquals(0, host.notifications().getActiveNotifications().length);
        restart(Intent.ACTION_MY_PACKAGE_REPLACED);
        // The update broadcast fires the overdue "past" at once, while "later", due at 60 s,
        // waits.
        assertNotNull(host.notification("past".hashCode()));
        assertNull(host.notification("later".hashCode()));
        restart(Intent.ACTION_BOOT_COMPLETED);
        idle(20);
        // That restart cancels alarms again, so "later" fires at 60 s from the boot restore.
        assertNotNull(host.notification("later".hashCode()));
    }
}
