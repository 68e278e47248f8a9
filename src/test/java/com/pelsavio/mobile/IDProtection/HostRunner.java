package com.pelsavio.mobile.IDProtection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.service.notification.StatusBarNotification;

import com.pelsavio.standin.StandInServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: the app runs as Robolectric creates it from the manifest, MainActivity is launched,
 * and each line of the calls file (-Dcalls=FILE) plays the script side or the device:
 * {@code Module.method [json args]}, {@code grant <permission>...}, {@code broadcast <action>},
 * {@code idle <seconds>} (then the runner waits for the app's background work), {@code tap <notification id>}, {@code dismiss <notification id>},
 * {@code install <package> <provider authority> <column> <value>}, {@code close},
 * {@code autofill <service component>} (the user's choice in the system's settings), {@code fill <package> [<url>] [inline]}
 * (the system's fill request for a login form of that app or page) and {@code choose <dataset index>} (the user's pick),
 * {@code wifi <ssid> <bssid> <capabilities>} (the device joins that Wi-Fi), {@code home} (the user leaves the app),
 * {@code consent} (the user accepts the VPN consent dialog), {@code pref <file> <key> <value>} (the
 * script side's preference library writes), and as the packet engine sees an app's
 * traffic: {@code dns <name>}, {@code connect <ip> <port> <domain>}, {@code http <ip> <url>}.
 * After each line it prints what the app started, sent and posted.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRunner {
    private AppHost host;
    private AutofillDriver autofill;
    private int broadcasts;
    private ShadowActivity.PermissionsRequest asked, answered;
    private final Map<Integer, Long> posted = new HashMap<>();

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.maven_endpoint)).getPort());
        try {
            host = new AppHost();
            autofill = new AutofillDriver();
            System.out.println("> start");
            host.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(host.app, MainActivity.class));
            report();
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                perform(line);
                report();
            }
        } finally {
            server.stop();
        }
    }

    private void perform(String line) throws Exception {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "grant":
                for (int i = 1; i < words.length; i++) {
                    shadowOf(host.app).grantPermissions(words[i]);
                }
                answerPermissionRequest();
                break;
            case "broadcast":
                if (words[1].equals(Intent.ACTION_BOOT_COMPLETED) || words[1].equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                    // a reboot or an update of the app has cleared its alarms
                    host.app.getSystemService(AlarmManager.class).cancelAll();
                }
                host.app.sendBroadcast(new Intent(words[1]));
                host.settle();
                break;
            case "idle":
                host.idleFor(Duration.ofSeconds(Long.parseLong(words[1])));
                host.settle();
                break;
            case "install":
                host.installApp(words[1], words[2], true, words[3], words[4]);
                break;
            case "wifi":
                host.joinWifi(words[1], words[2], words[3]);
                break;
            case "home":
                host.home();
                break;
            case "tap":
                host.tap(Integer.parseInt(words[1]));
                break;
            case "dismiss":
                host.dismiss(Integer.parseInt(words[1]));
                break;
            case "close":
                host.main.pause().stop().destroy();
                break;
            case "autofill":
                AutofillDriver.chooseService(ComponentName.unflattenFromString(words[1]));
                break;
            case "fill":
                List<String> rest = Arrays.asList(words).subList(2, words.length);
                String url = rest.isEmpty() || rest.get(0).equals("inline") ? null : rest.get(0);
                System.out.println(AutofillDriver.describe(autofill.fillLogin(words[1], url, rest.contains("inline"))));
                break;
            case "choose":
                System.out.println(autofill.choose(Integer.parseInt(words[1])));
                break;
            case "consent":
                ShadowVpnService.setPrepareResult(null);
                host.answer(Activity.RESULT_OK);
                break;
            case "pref":
                // The script side's preference library writes a value that the native code reads.
                host.app.getSharedPreferences(words[1], Context.MODE_PRIVATE).edit().putString(words[2], line.split("\\s+", 4)[3]).commit();
                break;
            case "dns":
                System.out.println("engine DNS query " + words[1] + " -> " + (PacketEngine.dns(words[1]) ? "blocked" : "passed"));
                break;
            case "connect":
                System.out.println("engine connection " + words[1] + ":" + words[2] + " " + words[3] + " -> "
                        + (PacketEngine.connect(words[1], Integer.parseInt(words[2]), words[3]) ? "refused" : "passed"));
                break;
            case "http":
                byte[] page = PacketEngine.http(words[1], words[2]);
                System.out.println("engine GET " + words[2] + " -> " + (page == null ? "passed"
                        : "answered: " + new String(page, StandardCharsets.UTF_8).replaceAll("\\s+", " ")));
                break;
            default:
                int space = line.indexOf(' ');
                String call = space < 0 ? line : line.substring(0, space);
                List<?> args = space < 0 ? List.of() : (List<?>) AppHost.fromJson(new JSONArray(line.substring(space + 1)));
                int dot = call.indexOf('.');
                System.out.println(call + " -> " + host.call(call.substring(0, dot), call.substring(dot + 1), args.toArray()));
        }
    }

    /** The user answers the activity's open permission request with what is now granted. */
    private void answerPermissionRequest() {
        ShadowActivity.PermissionsRequest request = shadowOf(host.main.get()).getLastRequestedPermission();
        if (request == null || request == answered) {
            return;
        }
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = host.app.checkSelfPermission(request.requestedPermissions[i]);
        }
        host.main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        host.idle();
    }

    private void report() throws Exception {
        ShadowActivity activity = shadowOf(host.main.get());
        ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
        if (request != null && request != asked) {
            asked = request;
            System.out.println("  asks permission " + String.join(" ", request.requestedPermissions));
        }
        for (String started : host.runStarted()) {
            System.out.println("  " + started);
        }
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        for (; broadcasts < sent.size(); broadcasts++) {
            System.out.println("  sent broadcast " + AppHost.describe(sent.get(broadcasts)));
        }
        Map<Integer, Long> now = new HashMap<>();
        for (StatusBarNotification notification : host.notifications().getActiveNotifications()) {
            now.put(notification.getId(), notification.getPostTime());
            if (!Long.valueOf(notification.getPostTime()).equals(posted.get(notification.getId()))) {
                System.out.println("  posted notification " + notification.getId() + " [" + notification.getNotification().getChannelId() + "] "
                        + notification.getNotification().extras.getCharSequence("android.title") + ": "
                        + notification.getNotification().extras.getCharSequence("android.text"));
            }
        }
        for (Integer id : posted.keySet()) {
            if (!now.containsKey(id)) {
                System.out.println("  removed notification " + id);
            }
        }
        posted.clear();
        posted.putAll(now);
    }
}
