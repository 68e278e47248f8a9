package com.pelsavio.mobile.IDProtection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.BridgeJson;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.pelsavio.standin.AndroidKeyStoreProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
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
import java.util.Random;

/**
 * Plays the script side and the device for the host runner and the tests: the app as Robolectric
 * creates it from the manifest, its native modules taken from MainApplication's packages.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();
    public ActivityController<MainActivity> main;

    public AppHost() {
        ShadowAlarmManager.setAutoSchedule(true);
        AndroidKeyStoreProvider.install();
        // Services the app binds are created and bound as the system would.
        System.setProperty("robolectric.bindRealServices", "true");
        // The device has no VPN consent yet: VpnService.prepare asks with the system's consent screen.
        ShadowVpnService.setPrepareResult(new Intent().setClassName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog"));
        // The system's androidx.startup provider starts WorkManager; its library resources are not
        // in the resource package here, so it is started as the provider would, with its defaults.
        Configuration configuration = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor()), false));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        ReactApplicationContext context = new ReactApplicationContext(app);
        for (ReactPackage reactPackage : ((ReactApplication) app).getReactNativeHost().getReactPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
        }
    }

    /** Starts MainActivity as the launcher does, or hands the intent to the running one. */
    public MainActivity start(Intent intent) {
        if (main != null && !main.get().isDestroyed()) {
            main.newIntent(intent);
        } else {
            main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        }
        idle();
        return main.get();
    }

    /** A promise's outcome. */
    public static class Result implements Promise {
        public boolean settled;
        public Object value;
        public String rejection;

        public void resolve(Object value) {
            settled = true;
            this.value = value;
        }

        public void reject(String code, String message) {
            settled = true;
            rejection = code + ": " + message;
        }

        public void reject(String code, Throwable throwable) {
            reject(code, String.valueOf(throwable));
        }

        public void reject(String code, String message, Throwable throwable) {
            reject(code, message);
        }

        public void reject(Throwable throwable) {
            reject("error", String.valueOf(throwable));
        }

        @Override
        public String toString() {
            return !settled ? "(no answer)" : rejection != null ? "reject " + rejection : BridgeJson.stringify(value);
        }
    }

    /** Invokes the module's @ReactMethod with script values (String, Boolean, Number, Map, List). */
    public Result call(String moduleName, String methodName, Object... args) throws Exception {
        NativeModule module = modules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                Result result = new Result();
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                int next = 0;
                for (int i = 0; i < types.length; i++) {
                    values[i] = types[i] == Promise.class ? result : convert(next < args.length ? args[next++] : null, types[i]);
                }
                // React Native calls module methods on its native modules thread, not the main one.
                Throwable[] failed = new Throwable[1];
                Thread thread = new Thread(() -> {
                    try {
                        method.invoke(module, values);
                    } catch (InvocationTargetException e) {
                        failed[0] = e.getCause();
                    } catch (Throwable t) {
                        failed[0] = t;
                    }
                }, "mqt_native_modules");
                thread.start();
                while (thread.isAlive()) {
                    idle();
                    thread.join(10);
                }
                if (failed[0] instanceof Exception) {
                    throw (Exception) failed[0];
                } else if (failed[0] != null) {
                    throw (Error) failed[0];
                }
                if (!Arrays.asList(types).contains(Promise.class)) {
                    result.resolve("(no promise)");
                }
                for (long end = System.currentTimeMillis() + 15000; !result.settled && System.currentTimeMillis() < end; ) {
                    idle();
                    Thread.sleep(10);
                }
                idle();
                return result;
            }
        }
        throw new IllegalArgumentException("no method " + moduleName + "." + methodName);
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return type == boolean.class ? false : type == double.class || type == int.class ? 0 : null;
        } else if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        } else if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        } else if (value instanceof Map) {
            return JavaOnlyMap.from((Map<String, ?>) value);
        } else if (value instanceof List) {
            return JavaOnlyArray.from((List<?>) value);
        }
        return value;
    }

    /** JSON text of the script side as Java values. */
    public static Object fromJson(Object json) throws Exception {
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
        return json == JSONObject.NULL ? null : json;
    }

    /** Runs what the main thread has due now. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Time passes: delayed handlers run and due alarms fire. */
    public void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The posted notification with that id. */
    public Notification notification(int id) {
        for (StatusBarNotification posted : notifications().getActiveNotifications()) {
            if (posted.getId() == id) {
                return posted.getNotification();
            }
        }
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
            notifications().cancel(id);
        }
        idle();
    }

    /**
     * Runs what the app started, as the system would: its own activities and services are created
     * and handed the intent. Returns a line for each started and stopped component.
     */
    public List<String> runStarted() throws Exception {
        List<String> lines = new ArrayList<>();
        ShadowApplication shadow = shadowOf(app);
        for (boolean more = true; more; ) {
            more = false;
            for (Intent intent; (intent = shadow.getNextStartedActivity()) != null; more = true) {
                lines.add("started activity " + describe(intent));
                Class<?> type = ownClass(intent);
                if (type == MainActivity.class) {
                    start(intent);
                } else if (type != null) {
                    activities.add(Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup());
                } else if (intent.getComponent() != null) {
                    opened = intent;
                }
            }
            for (Intent intent; (intent = shadow.getNextStartedService()) != null; more = true) {
                lines.add("started service " + describe(intent));
                Class<?> type = ownClass(intent);
                if (type != null) {
                    Intent start = intent;
                    services.computeIfAbsent(type.getName(), name -> Robolectric.buildService(type.asSubclass(Service.class), start).create())
                            .withIntent(intent).startCommand(0, ++startId);
                }
            }
            for (Intent intent; (intent = shadow.getNextStoppedService()) != null; more = true) {
                lines.add("stopped service " + describe(intent));
                ServiceController<?> service = services.remove(intent.getComponent() == null ? "" : intent.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                }
            }
            for (Iterator<ServiceController<?>> it = services.values().iterator(); it.hasNext(); ) {
                ServiceController<?> service = it.next();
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
        shadowOf(activities.get(activities.size() - 1).get()).receiveResult(opened, resultCode, null);
        idle();
    }

    private final List<ActivityController<?>> activities = new ArrayList<>();
    private Intent opened;
    private final Map<String, ServiceController<?>> services = new LinkedHashMap<>();
    private int startId;

    private Class<?> ownClass(Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            return null;
        }
        return Class.forName(intent.getComponent().getClassName());
    }

    public static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(intent.getComponent() != null ? intent.getComponent().getShortClassName() : String.valueOf(intent.getAction()));
        if (intent.getComponent() != null && intent.getAction() != null) {
            text.append(' ').append(intent.getAction());
        }
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        if (intent.getExtras() != null) {
            for (String key : new java.util.TreeSet<>(intent.getExtras().keySet())) {
                Object value = intent.getExtras().get(key);
                text.append(' ').append(key).append('=').append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value instanceof int[] ? Arrays.toString((int[]) value) : value);
            }
        }
        return text.toString();
    }

    /** The user swipes the posted notification away. */
    public void dismiss(int id) throws Exception {
        PendingIntent delete = notification(id).deleteIntent;
        notifications().cancel(id);
        if (delete != null) {
            delete.send();
        }
        idle();
    }
}
