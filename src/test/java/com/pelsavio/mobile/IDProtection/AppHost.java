/*
 * Test harness that stands in for the script side and the device around the app Robolectric builds
 * from the manifest. The constructor clears the app's process-wide singletons, starts WorkManager
 * through the startup provider, routes AsyncTasks to a counted background thread and collects
 * every native module from the React packages. call() runs a module's @ReactMethod on its own
 * looper thread, and start(), home(), joinWifi(), tap(), dismiss() and installApp() act out user
 * and system events. idle(), settle() and runStarted() then pump the main looper, background
 * threads and started components until the app is quiet. runStarted() records the other app's
 * screen that answer() later replies to, so answer() needs a runStarted() that recorded one first.
 */
package com.pelsavio.mobile.IDProtection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.service.autofill.Dataset;
import android.service.notification.StatusBarNotification;

import androidx.lifecycle.Lifecycle;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.BridgeJson;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.pelsavio.mobile.IDProtection.NativeModule.service.WiFiCheckService;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.MyFirebase;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.PreferenceHelper;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.SecureMeNativeHelper;
import com.pelsavio.mobile.IDProtection.NativeModule.wifiCheck.WiFiDetection;
import com.pelsavio.standin.AndroidKeyStoreProvider;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plays the script side and the device for the host runner and the tests: the app as Robolectric
 * creates it from the manifest, its native modules taken from MainApplication's packages.
 */
public class AppHost {
    /**
     * The constructor casts this to ReactApplication, so the manifest's application class has to
     * implement it.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by NativeModule.getName() in package order; a later module with the same name replaces
     * the earlier one.
     */
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();
    /**
     * Null until the first start(); after that start() reuses it while the activity is not
     * destroyed.
     */
    public ActivityController<MainActivity> main;
    /**
     * call() posts to this thread's looper, which exists only once the thread has been started.
     */
    private final HandlerThread nativeModules = new HandlerThread("mqt_native_modules");

    public AppHost() {
        // Started first, so the looper is ready before any call() can post to it.
        nativeModules.start();
        // Alarms the app sets are then fired by Robolectric when looper time passes them, which is
        // what idleFor() relies on.
        ShadowAlarmManager.setAutoSchedule(true);
        // Installed before newProcess() and before the modules are created, so the code run during
        // them finds the provider.
        AndroidKeyStoreProvider.install();
        // Services the app binds are created and bound as the system would.
        System.setProperty("robolectric.bindRealServices", "true");
        // The device has no VPN consent yet: VpnService.prepare asks with the system's consent screen.
        ShadowVpnService.setPrepareResult(new Intent().setClassName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog"));
        // A fresh random device id for each host, e.g. -1 becomes "ffffffffffffffff"; the id is
        // set before the app's singletons are rebuilt.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        // Runs before the modules are created, so they and the startup provider see fresh
        // singletons and not an earlier test's.
        newProcess();
        // The device's battery state, a sticky broadcast on every device (WorkManager's constraints read it).
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Drops the battery broadcast from the recorded sent broadcasts, so tests that read them
        // see only what the app sends.
        shadowOf(app).clearBroadcastIntents();
        // AsyncTasks run on a real thread, counted so that settle() knows when they are done.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            working.incrementAndGet();
            background.execute(() -> {
                try {
                    task.run();
                } finally {
                    // In finally, so a task that throws still lowers the count; otherwise settle()
                    // would keep waiting until its 30 s cap.
                    working.decrementAndGet();
                }
            });
        });
        // A single context shared by all modules; each package's modules are created once for this
        // host.
        ReactApplicationContext context = new ReactApplicationContext(app);
        for (ReactPackage reactPackage : ((ReactApplication) app).getReactNativeHost().getReactPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
        }
    }

    /**
     * Robolectric keeps one class loader for all tests, so the app's process-wide singletons would
     * still hold an earlier test's app: a new process starts without them. The system then creates
     * the manifest's androidx.startup provider (Robolectric installs none), which starts WorkManager.
     */
    private void newProcess() {
        // These static fields are set to null so the next getter builds them again against this
        // test's application.
        ReflectionHelpers.setStaticField(SecureMeNativeHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(SecureMeNativeHelper.class, "preferenceHelper", null);
        ReflectionHelpers.setStaticField(PreferenceHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(MyFirebase.class, "analytics", null);
        // Rebuilds the analytics singleton at once against the current app.
        MyFirebase.getAnalytics(app);
        WiFiDetection.init();
        ReflectionHelpers.setStaticField(WiFiCheckService.class, "isScanning", false);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // WorkManager's instance, its delegate and AppInitializer's instance are all cleared so
        // that the provider below initializes them again and does not return an earlier test's
        // objects.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        // The authority is the application id followed by ".androidx-startup", under which the
        // manifest registers the androidx.startup provider.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
    }

    /** Starts MainActivity as the launcher does, or hands the intent to the running one. */
    public MainActivity start(Intent intent) {
        // A live MainActivity gets the intent through onNewIntent and is not created a second
        // time.
        if (main != null && !main.get().isDestroyed()) {
            // After home() the activity is stopped, below STARTED, so it must be restarted before
            // the intent arrives.
            boolean stopped = !main.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
            if (stopped) {
                // The process turns foreground again before the intent is delivered, as it does
                // when the user returns to the app.
                main.restart().start();
                importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
            }
            // Delivered between start and resume, the order the system uses for a stopped
            // activity.
            main.newIntent(intent);
            if (stopped) {
                main.resume();
            }
        } else {
            // setup() runs create, start, post-create, resume and makes the activity visible.
            main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        }
        // Runs the main-thread work the activity posted while starting before the caller inspects
        // it.
        idle();
        return main.get();
    }

    /** A promise's outcome. */
    public static class Result implements Promise {
        /**
         * Becomes true on the first resolve or reject; call() waits on it.
         */
        public boolean settled;
        public Object value;
        public String rejection;

        public void resolve(Object value) {
            settled = true;
            this.value = value;
        }

        public void reject(String code, String message) {
            settled = true;
            // Stored as "code: message", e.g. reject("E_X", "bad") is shown by toString() as
            // "reject E_X: bad".
            rejection = code + ": " + message;
        }

        public void reject(String code, Throwable throwable) {
            reject(code, String.valueOf(throwable));
        }

        public void reject(String code, String message, Throwable throwable) {
            // Only the code and message are kept; the throwable is not recorded.
            reject(code, message);
        }

        public void reject(Throwable throwable) {
            reject("error", String.valueOf(throwable));
        }

        @Override
        public String toString() {
            // Unsettled gives "(no answer)", a rejection "reject code: message", and a resolved
            // value its JSON text from BridgeJson.
            return !settled ? "(no answer)" : rejection != null ? "reject " + rejection : BridgeJson.stringify(value);
        }
    }

    /** Invokes the module's @ReactMethod with script values (String, Boolean, Number, Map, List). */
    public Result call(String moduleName, String methodName, Object... args) throws Exception {
        NativeModule module = modules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no module " + moduleName);
        }
        // getMethods() covers only public methods, inherited ones included; the first one with
        // this name and @ReactMethod is used, so overloads are not told apart.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                Result result = new Result();
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                // next counts only script arguments: Promise parameters get result and consume
                // none. Parameters past the end of args get null, which convert() turns into a
                // default. For (String, Promise) called with ("a") the values are ["a", result].
                int next = 0;
                for (int i = 0; i < types.length; i++) {
                    values[i] = types[i] == Promise.class ? result : convert(next < args.length ? args[next++] : null, types[i]);
                }
                // React Native calls module methods on its native modules thread (a looper thread), not the main one.
                Throwable[] failed = new Throwable[1];
                CountDownLatch done = new CountDownLatch(1);
                new Handler(nativeModules.getLooper()).post(() -> {
                    try {
                        method.invoke(module, values);
                    } catch (InvocationTargetException e) {
                        failed[0] = e.getCause();
                    } catch (Throwable t) {
                        failed[0] = t;
                    } finally {
                        done.countDown();
                    }
                });
                // The main looper keeps running while the method is waiting, so a method that
                // posts to the main thread and waits on it does not deadlock.
                while (!done.await(10, TimeUnit.MILLISECONDS)) {
                    idle();
                }
                // The method's own exception, unwrapped from InvocationTargetException, is
                // rethrown unchanged, with checked ones kept as Exception and the rest as Error.
                if (failed[0] instanceof Exception) {
                    throw (Exception) failed[0];
                } else if (failed[0] != null) {
                    throw (Error) failed[0];
                }
                if (!Arrays.asList(types).contains(Promise.class)) {
                    // A method without a Promise counts as settled at once, so the wait below ends
                    // at once and toString() shows "(no promise)".
                    result.resolve("(no promise)");
                }
                // Waits up to 15 s of real time for the promise while idling the main thread; an
                // unsettled result is returned as it stands.
                for (long end = System.currentTimeMillis() + 15000; !result.settled && System.currentTimeMillis() < end; ) {
                    idle();
                    Thread.sleep(10);
                }
                // One last idle runs the main-thread work queued when the promise settled.
                idle();
                return result;
            }
        }
        throw new IllegalArgumentException("no method " + moduleName + "." + methodName);
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            // Method.invoke cannot pass null to a primitive parameter, so null becomes false or 0.
            // The Integer 0 also fits a double parameter because invoke widens int to double.
            return type == boolean.class ? false : type == double.class || type == int.class ? 0 : null;
        } else if (type == double.class || type == Double.class) {
            // Any Number works, e.g. Integer 3 becomes 3.0 for a double parameter and 2.7 becomes
            // 2 for an int.
            return ((Number) value).doubleValue();
        } else if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        } else if (value instanceof Map) {
            // Maps and Lists become the bridge's JavaOnlyMap and JavaOnlyArray; strings, booleans
            // and other values pass unchanged.
            return JavaOnlyMap.from((Map<String, ?>) value);
        } else if (value instanceof List) {
            return JavaOnlyArray.from((List<?>) value);
        }
        return value;
    }

    /** JSON text of the script side as Java values. */
    public static Object fromJson(Object json) throws Exception {
        // Recursive: nested objects and arrays come back as Map and List, in the order the JSON
        // iterator yields them.
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return map;
        } else if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes null, so {"a":[1,null]} turns into {a=[1, null]}; other values
        // such as strings and numbers are returned as they are.
        return json == JSONObject.NULL ? null : json;
    }

    /** The user leaves the app: MainActivity stops and the process is no longer in the foreground. */
    public void home() {
        main.pause().stop();
        // The process now reports foreground-service importance, which is what the app reads from
        // the running processes after the user leaves.
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE);
    }

    private void importance(int importance) {
        // Replaces the whole process list with a single entry for this pid, so each call
        // overwrites the previous one.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    /**
     * Scan results kept across joins, so the scan list shows every network joined so far.
     */
    private final List<ScanResult> scans = new ArrayList<>();

    /**
     * The device joins that Wi-Fi: its connection info, scan result and the connected network as
     * Robolectric's shadows hold them; then the connectivity change goes out as the system sends it
     * (the CONNECTIVITY_ACTION broadcast, the registered network callbacks). WiFiStateService passes
     * a change on within 2 s of real time (its throttle), and what follows runs until the app settles.
     */
    public void joinWifi(String ssid, String bssid, String capabilities) throws InterruptedException {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult scan = new ScanResult();
        scan.SSID = ssid;
        scan.BSSID = bssid;
        scan.capabilities = capabilities;
        // A rejoined BSSID replaces its earlier result, so new capabilities take effect and no
        // duplicate is listed.
        scans.removeIf(seen -> seen.BSSID.equals(bssid));
        scans.add(scan);
        // The shadow gets a copy, so later joins do not change a list handed out before.
        shadowOf(wifi).setScanResults(new ArrayList<>(scans));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The shadow's active network now stands for Wi-Fi; its capabilities are registered under
        // that network.
        Network network = connectivity.getActiveNetwork();
        NetworkCapabilities capabilitiesOfNetwork = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilitiesOfNetwork).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilitiesOfNetwork).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilitiesOfNetwork).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(network, capabilitiesOfNetwork);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            // onAvailable comes before onCapabilitiesChanged, the order a callback receives them
            // for a new network.
            callback.onAvailable(network);
            callback.onCapabilitiesChanged(network, capabilitiesOfNetwork);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the broadcast receivers and main-thread callbacks before the wait.
        idle();
        // 2100 ms is just past the 2 s throttle, so the change has been passed on before settle()
        // starts counting quiet rounds.
        Thread.sleep(2100);
        settle();
    }

    /**
     * Runs the app's AsyncTasks one at a time in submission order; the daemon thread does not keep
     * the JVM alive after the tests.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "AsyncTask");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Tasks queued or running on the background thread, read by settle().
     */
    private final AtomicInteger working = new AtomicInteger();

    /**
     * Waits (real time, at most 30 s) until the app's background work is done: its AsyncTasks,
     * WorkManager's workers and what they hand to the main thread, i.e. until nothing runs or logs.
     */
    public void settle() throws InterruptedException {
        // A round is quiet when no AsyncTask is pending and no log line appeared. Four quiet
        // rounds in a row, about 400 ms, end the wait. Any busy round resets the count, and 300
        // rounds cap it at about 30 s.
        for (int quiet = 0, waited = 0; quiet < 4 && waited < 300; waited++) {
            // The count is taken before idle(), so logging by main-thread work run in this round
            // also makes the round busy.
            int logs = ShadowLog.getLogs().size();
            idle();
            Thread.sleep(100);
            quiet = working.get() == 0 && logs == ShadowLog.getLogs().size() ? quiet + 1 : 0;
        }
    }

    /** Runs what the main thread has due now. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Time passes: delayed handlers run and due alarms fire. */
    public void idleFor(Duration duration) {
        // Unlike idle(), this advances the paused looper's clock, so delayed messages and
        // auto-scheduled alarms up to that time run.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The posted notification with that id. */
    public Notification notification(int id) {
        for (StatusBarNotification posted : notifications().getActiveNotifications()) {
            if (posted.getId() == id) {
                return posted.getNotification();
            }
        }
        // Null when no active notification has that id.
        return null;
    }

    public NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The user taps the posted notification: its content intent goes out and the started activity runs. */
    public void tap(int id) throws Exception {
        Notification notification = notification(id);
        notification.contentIntent.send();
        if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            // Auto-cancel notifications are removed as the system removes them after a tap.
            notifications().cancel(id);
        }
        idle();
    }

    /**
     * Runs what the app started, as the system would: its own activities and services are created
     * and handed the intent, and those that finished are destroyed. Returns a line for each started,
     * stopped and finished component (with a finished activity's result).
     */
    public List<String> runStarted() throws Exception {
        List<String> lines = new ArrayList<>();
        ShadowApplication shadow = shadowOf(app);
        // Repeats while a pass found anything, since components started by earlier ones may start
        // more.
        for (boolean more = true; more; ) {
            more = false;
            for (Intent intent; (intent = shadow.getNextStartedActivity()) != null; more = true) {
                lines.add("started activity " + describe(intent));
                Class<?> type = ownClass(intent);
                if (type == MainActivity.class) {
                    // MainActivity goes through start(), so the single instance is reused.
                    start(intent);
                } else if (type != null) {
                    // Other activities of the app are stacked in start order; answer() replies to
                    // the last one.
                    activities.add(Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup());
                } else if (intent.getComponent() != null) {
                    // An explicit intent for another app is only remembered for answer(); implicit
                    // ones are just listed.
                    opened = intent;
                }
            }
            for (Intent intent; (intent = shadow.getNextStartedService()) != null; more = true) {
                lines.add("started service " + describe(intent));
                Class<?> type = ownClass(intent);
                if (type != null) {
                    // The lambda needs an effectively final copy of the loop variable.
                    Intent start = intent;
                    // A running service is not created again but gets another onStartCommand.
                    // startId increases across all services, so the first start gets 1 and the
                    // next 2.
                    services.computeIfAbsent(type.getName(), name -> Robolectric.buildService(type.asSubclass(Service.class), start).create())
                            .withIntent(intent).startCommand(0, ++startId);
                }
            }
            for (Intent intent; (intent = shadow.getNextStoppedService()) != null; more = true) {
                lines.add("stopped service " + describe(intent));
                // Looked up by class name; an intent without a component uses "", which matches no
                // running service.
                ServiceController<?> service = services.remove(intent.getComponent() == null ? "" : intent.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                }
            }
            for (Iterator<ActivityController<?>> it = activities.iterator(); it.hasNext(); ) {
                ActivityController<?> controller = it.next();
                Activity activity = controller.get();
                // Finishing activities are reported with their result code and any result intent,
                // then taken through pause, stop and destroy.
                if (activity.isFinishing()) {
                    it.remove();
                    Intent result = shadowOf(activity).getResultIntent();
                    lines.add("finished activity " + activity.getClass().getSimpleName() + " result " + shadowOf(activity).getResultCode()
                            + (result == null ? "" : " " + describe(result)));
                    controller.pause().stop().destroy();
                }
            }
            for (Iterator<ServiceController<?>> it = services.values().iterator(); it.hasNext(); ) {
                ServiceController<?> service = it.next();
                // A service that called stopSelf is destroyed as well.
                if (shadowOf(service.get()).isStoppedBySelf()) {
                    lines.add("stopped service " + service.get().getClass().getName() + " (itself)");
                    it.remove();
                    service.destroy();
                }
            }
            idle();
            // Work the app handed to its coroutines (e.g. an activity's start on Dispatchers.IO) runs
            // first: until 50 ms pass with nothing running.
            for (long now = System.currentTimeMillis(), quiet = now, end = now + 10000; !more && now - quiet < 50 && now < end; ) {
                Thread.sleep(5);
                idle();
                now = System.currentTimeMillis();
                quiet = busy() ? now : quiet;
                more = shadow.peekNextStartedActivity() != null || shadow.peekNextStartedService() != null;
            }
        }
        return lines;
    }

    /** Whether the main thread has work due or a coroutine worker is at work (not parked or sleeping). */
    private static boolean busy() {
        if (!shadowOf(Looper.getMainLooper()).isIdle()) {
            return true;
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only DefaultDispatcher-worker threads are checked; any state except TIMED_WAITING,
            // e.g. RUNNABLE or BLOCKED, counts as busy.
            if (thread.getName().startsWith("DefaultDispatcher-worker") && thread.getState() != Thread.State.TIMED_WAITING) {
                return true;
            }
        }
        return false;
    }

    /**
     * The user answers the other app's screen (e.g. the system's VPN consent dialog) that the app
     * opened last: the result goes to the app's activity on top.
     */
    public void answer(int resultCode) {
        // The result goes to the last activity in the stack, for the intent runStarted() recorded
        // last; both have to exist.
        shadowOf(activities.get(activities.size() - 1).get()).receiveResult(opened, resultCode, null);
        idle();
    }

    private final List<ActivityController<?>> activities = new ArrayList<>();
    private Intent opened;
    private final Map<String, ServiceController<?>> services = new LinkedHashMap<>();
    /**
     * Shared by all services, so each start gets an id above every earlier one.
     */
    private int startId;

    private Class<?> ownClass(Intent intent) throws ClassNotFoundException {
        // Null for intents without a component or for another package; for this package
        // Class.forName throws when the class is missing.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            return null;
        }
        return Class.forName(intent.getComponent().getClassName());
    }

    public static String describe(Intent intent) {
        // Starts with the short class name, e.g. ".MainActivity", or with the action, or "intent"
        // when neither is set.
        StringBuilder text = new StringBuilder(intent.getComponent() != null ? intent.getComponent().getShortClassName() : Objects.toString(intent.getAction(), "intent"));
        if (intent.getComponent() != null && intent.getAction() != null) {
            text.append(' ').append(intent.getAction());
        }
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        if (intent.getExtras() != null) {
            // Extras are sorted by key, so the same intent always prints the same way. Arrays are
            // printed by content, and datasets through AutofillDriver.describe.
            for (String key : new java.util.TreeSet<>(intent.getExtras().keySet())) {
                Object value = intent.getExtras().get(key);
                text.append(' ').append(key).append('=').append(value instanceof Object[] ? Arrays.toString((Object[]) value)
                        : value instanceof int[] ? Arrays.toString((int[]) value)
                        : value instanceof Dataset ? AutofillDriver.describe((Dataset) value) : value);
            }
        }
        return text.toString();
    }

    /** The user swipes the posted notification away. */
    public void dismiss(int id) throws Exception {
        PendingIntent delete = notification(id).deleteIntent;
        // The notification is removed first and its delete intent sent after, and only when one is
        // set.
        notifications().cancel(id);
        if (delete != null) {
            delete.send();
        }
        idle();
    }

    /**
     * Another app on the device, signed like this one or not, whose content provider at the
     * authority answers one row with the column's value.
     */
    public void installApp(String packageName, String authority, boolean sameSignature, String column, String value) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Sets the app's own signature on every call, so sameSignature decides whether the two
        // packages' signatures match.
        packages.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("a1")};
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.signatures = new Signature[]{new Signature(sameSignature ? "a1" : "b2")};
        ProviderInfo provider = new ProviderInfo();
        provider.authority = authority;
        provider.packageName = packageName;
        provider.name = packageName + ".SsoProvider";
        provider.applicationInfo = info.applicationInfo;
        info.providers = new ProviderInfo[]{provider};
        packages.installPackage(info);
        // Ignores the query's arguments and always answers one row with one column; insert,
        // update, delete and getType change nothing.
        ContentProvider answer = new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                MatrixCursor cursor = new MatrixCursor(new String[]{column});
                cursor.addRow(new Object[]{value});
                return cursor;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] selectionArgs) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
                return 0;
            }
        };
        answer.attachInfo(app, provider);
        // After it is registered, queries through the content resolver at this authority reach
        // this provider.
        ShadowContentResolver.registerProviderInternal(authority, answer);
    }
}
