/*
 * Bridges React Native JavaScript to AlarmManager-based local notifications and keeps their state
 * in one SharedPreferences file. scheduleNotification stores the title, body, payload JSON, fire
 * date and state under "<id>_" keys and adds the ID to a string set. It then sets an alarm that
 * AlarmReceiver later turns into a notification. cancelNotification, cancelAllNotifications and
 * consumeNotification undo both the alarm and the keys, and the stored ID set lets
 * onReceiveBroadcast reschedule alarms after a reboot or app update. Static fields hold the React
 * context, set by the constructor, and the launch payload handed out by getInitialNotification.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.LocalNotification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelsavio.mobile.IDProtection.NativeModule.application.MyPref;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.MyFirebase;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LocalNotificationModule extends ReactContextBaseJavaModule {
    private static final String TAG = "[IDP][Notification][LocalNotificationModule]";
    /**
     * Set by the constructor and read by every React method and by sendEvent; until the module is
     * built it is null, and sendEvent drops events.
     */
    public static ReactApplicationContext reactAppContext;
    /**
     * Starts as "{}" and returns to it after each getInitialNotification, so later calls get an
     * empty map; only savePayload(null) leads to the reject branch.
     */
    private static String payload = NotificationConst.DEFAULT_PAYLOAD_RAW;

    public static void sendEvent(String eventName, WritableMap params) {
        if (reactAppContext == null) {
            Log.d(TAG, "sendEvent(): ReactContext is null, do nothing");
            return;
        }

        Log.d(TAG, "sendEvent(): name=" + eventName + ", params=" + params.toString());
        reactAppContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
    /**
     * The text goes through jsonToMap, so nested objects and arrays in it are not emitted.
     */
    public static void sendEvent(String eventName, String params) {
        WritableMap paramsMap = jsonToMap(params);
        sendEvent(eventName, paramsMap);
    }

    public LocalNotificationModule(ReactApplicationContext reactContext) {
        super(reactContext);

        // Assigned before createNotificationChannel runs, because that method reads this static
        // field rather than the constructor parameter.
        reactAppContext = reactContext;
        MyFirebase.getAnalytics(reactContext);

        // create notification channel first
        createNotificationChannel();
    }

    /**
     * Rebuilds an intent that matches the one scheduleAlarm used: the same AlarmReceiver component
     * and a request code from the ID's hash. Extras are ignored when PendingIntents are matched,
     * so this finds the pending alarm and cancels it.
     */
    private static void cancelAlarm(Context context, String notificationID) {
        Log.d(TAG, "Enter cancelAlarm(): " + notificationID);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context,
                notificationID.hashCode(), alarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(alarmPendingIntent);
        alarmPendingIntent.cancel();

        // remove key-value pairs associated with this pending notification
        MyPref myPref = new MyPref(context, NotificationConst.NOTIFICATION_PREF);

        // A missing state key reads as pending, so an ID with no stored data still logs a cancel
        // event.
        String alarmState = myPref.read(notificationID + "_state", NotificationConst.ALARM_STATE_PENDING);
        if (TextUtils.equals(alarmState, NotificationConst.ALARM_STATE_PENDING)) {
            MyFirebase.logEvent(NotificationConst.FIREBASE_CANCEL_PUSH_ID_ + notificationID);
        }
        else if (TextUtils.equals(alarmState, NotificationConst.ALARM_STATE_DONE)) {
            MyFirebase.logEvent(NotificationConst.FIREBASE_DONE_PUSH_ID_ + notificationID);
        }

        myPref.remove(notificationID + "_title");
        myPref.remove(notificationID + "_body");
        myPref.remove(notificationID + "_payload");
        myPref.remove(notificationID + "_fireDate");
        myPref.remove(notificationID + "_state");

        // remove the paired ID
        SharedPreferences sp = context.getSharedPreferences(NotificationConst.NOTIFICATION_PREF, 0);
        SharedPreferences.Editor editor = sp.edit();
        Set<String> alarmIDs = sp.getStringSet(NotificationConst.DATA_ALARM_IDS, new HashSet<>());
        // The set returned by getStringSet must not be modified, so the ID is removed from a copy
        // that is then written back. Removing an ID that is not present leaves the set unchanged
        // but still writes it.
        Set<String> alarmIDsDup = new HashSet<>(alarmIDs);
        alarmIDsDup.remove(notificationID);
        editor.putStringSet(NotificationConst.DATA_ALARM_IDS, alarmIDsDup).apply();
    }

    private static void cancelAllAlarms(Context context) {
        SharedPreferences sp = context.getSharedPreferences(NotificationConst.NOTIFICATION_PREF, 0);
        Set<String> alarmIDs = sp.getStringSet(NotificationConst.DATA_ALARM_IDS, null);
        Log.d(TAG, "Enter cancelAllAlarms(): " + alarmIDs);
        if (alarmIDs != null) {
            // Each cancelAlarm call writes a new copy of the ID set, while this loop walks the set
            // that was read once at the start.
            for (String alarmID : alarmIDs) {
                cancelAlarm(context, alarmID);
            }
        }
    }

    /**
     * Does the same alarm and key cleanup as cancelAlarm but logs no analytics event. It is called
     * once a notification has been shown or swiped away, so the ID is no longer rescheduled on
     * boot.
     */
    public static void consumeNotification(Context context, String notificationID) {
        Log.d(TAG, "consumeNotification(): " + notificationID);

        // cancel existing alarm, if available
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context,
                notificationID.hashCode(), alarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(alarmPendingIntent);
        alarmPendingIntent.cancel();

        // remove key-value pairs associated with this pending notification
        MyPref myPref = new MyPref(context, NotificationConst.NOTIFICATION_PREF);

        String alarmState = myPref.read(notificationID + "_state", NotificationConst.ALARM_STATE_PENDING);
        myPref.remove(notificationID + "_title");
        myPref.remove(notificationID + "_body");
        myPref.remove(notificationID + "_payload");
        myPref.remove(notificationID + "_fireDate");
        myPref.remove(notificationID + "_state");

        // remove the paired ID
        SharedPreferences sp = context.getSharedPreferences(NotificationConst.NOTIFICATION_PREF, 0);
        SharedPreferences.Editor editor = sp.edit();
        Set<String> alarmIDs = sp.getStringSet(NotificationConst.DATA_ALARM_IDS, new HashSet<>());
        Set<String> alarmIDsDup = new HashSet<>(alarmIDs);
        alarmIDsDup.remove(notificationID);
        editor.putStringSet(NotificationConst.DATA_ALARM_IDS, alarmIDsDup).apply();
    }

    public static String convertMapToJson(ReadableMap readableMap) {
        // toHashMap keeps nested maps and arrays, so the JSON written here can hold structure that
        // jsonToMap later drops.
        return new Gson().toJson(readableMap.toHashMap());
    }

    /**
     * Convert a "seconds since epoch" timestamp to formatted date string.
     *
     * @param seconds
     */
    static String convertTimestampToDate(long seconds) {
        // Converts seconds to milliseconds, e.g. 90 becomes 90000.
        Date date = new Date(seconds * 1000L);
        // Day and month names come out in the Taiwan locale and the time in the device's default
        // time zone; the result only feeds a log line.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM dd, yyyy HH:mm:ss", Locale.TAIWAN);
        return sdf.format(date);
    }

    private void createNotificationChannel() {
        CharSequence name = "Local Notification";
        String description = "Engage with ID Protection";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // Creating a channel whose ID already exists keeps a single channel, so running this from
        // every constructor does not add duplicates.
        NotificationChannel channel = new NotificationChannel(NotificationConst.CHANNEL_ID, name, importance);
        channel.setDescription(description);

        // register the channel with the system
        NotificationManager notificationManager = reactAppContext.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    private void deletePayload() {
        LocalNotificationModule.payload = NotificationConst.DEFAULT_PAYLOAD_RAW;
    }
    /*
     * Convert json rawData to WritableMap
     */
    public static WritableMap jsonToMap(String rawData) {
        Gson gson = new Gson();
        // Gson's default mapping turns every JSON number into a Double, so {"n":3} reaches
        // putDouble as 3.0. Nested objects, arrays and null values match none of the branches and
        // are dropped.
        Map<String, Object> values = gson.fromJson(rawData, new TypeToken<Map<String, Object>>() {}.getType());
        WritableMap map = Arguments.createMap();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                map.putBoolean(entry.getKey(), (Boolean)value);
            }
            else if (value instanceof Double) {
                map.putDouble(entry.getKey(), (Double)value);
            }
            else if (value instanceof Integer) {
                map.putInt(entry.getKey(), (Integer)value);
            }
            else if (value instanceof String) {
                map.putString(entry.getKey(), (String)value);
            }
        }
        return map;
    };

    /**
     * When the device reboots or the app gets reinstalled, automatically restore all scheduled alarms if any.
     *
     * @param context
     * @param intent
     */
    public static void onReceiveBroadcast(Context context, Intent intent) {
        if (intent == null) {
            Log.d(TAG, "onReceiveBroadcast(): intent is null, do nothing");
            return;
        }
        String action = intent.getAction();
        // Only these two actions lead to rescheduling; any other action is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            Log.d(TAG, "Enter onReceiveBroadcast(): " + intent.getAction());
            SharedPreferences sp = context.getSharedPreferences(NotificationConst.NOTIFICATION_PREF, 0);
            Set<String> ids = sp.getStringSet(NotificationConst.DATA_ALARM_IDS, null);
            if (ids != null) {
                for (String id : ids) {
                    WritableMap alarmMap = restoreAlarm(context, id);
                    String title = alarmMap.getString(NotificationConst.DATA_TITLE);
                    String message = alarmMap.getString(NotificationConst.DATA_BODY);
                    ReadableMap payloadMap = alarmMap.getMap(NotificationConst.DATA_PAYLOAD);
                    // restoreAlarm stored the fire date from a long, so it comes back as whole
                    // seconds.
                    Double date = alarmMap.getDouble(NotificationConst.DATA_FIRE_DATE);

                    Log.d(TAG, "scheduleAlarm(): " + id + ", " + title + ", " + message + ", " + date.longValue());
                    // scheduleAlarm rewrites the same keys with pending state. A fire date already
                    // in the past makes AlarmManager fire at once, so alarms that came due while
                    // the device was off show right after this runs.
                    scheduleAlarm(context, id, title, message, payloadMap, date);
                }
            }
        }
    }

    private static WritableMap restoreAlarm(Context context, String notificationID) {
        MyPref myPref = new MyPref(context, NotificationConst.NOTIFICATION_PREF);
        // Missing keys fall back to an empty title and body, a "{}" payload and a fire date of 0.
        // With 0 the rescheduled alarm fires at once, and AlarmReceiver then drops it because the
        // title is empty.
        String title = myPref.read(notificationID + "_title", "");
        String message = myPref.read(notificationID + "_body", "");
        String payloadRaw = myPref.read(notificationID + "_payload", NotificationConst.DEFAULT_PAYLOAD_RAW);
        long fireDate = myPref.read(notificationID + "_fireDate", 0L);

        WritableMap payloadMap = LocalNotificationModule.jsonToMap(payloadRaw);

        WritableMap alarmMap = Arguments.createMap();
        alarmMap.putString(NotificationConst.DATA_TITLE, title);
        alarmMap.putString(NotificationConst.DATA_BODY, message);
        alarmMap.putMap(NotificationConst.DATA_PAYLOAD, payloadMap);
        alarmMap.putDouble(NotificationConst.DATA_FIRE_DATE, fireDate);

        return alarmMap;
    }

    private static void saveAlarm(Context context, String notificationID, String title, String message, ReadableMap payload, Double date) {
        Log.d(TAG, "Enter saveAlarm(): " + notificationID + ", " + title + ", " + message + ", " + date.longValue());

        // save new notification id first
        saveAlarmId(context, notificationID);

        MyPref myPref = new MyPref(context, NotificationConst.NOTIFICATION_PREF);
        String payloadRaw = convertMapToJson(payload);
        myPref.write(notificationID + "_title", title);
        myPref.write(notificationID + "_body", message);
        myPref.write(notificationID + "_payload", payloadRaw);
        // Fractional seconds are cut off, e.g. 12.7 is stored as 12.
        myPref.write(notificationID + "_fireDate", Long.valueOf(date.longValue()));
        myPref.write(notificationID + "_state", NotificationConst.ALARM_STATE_PENDING);
    }

    private static void saveAlarmId(Context context, String id) {
        // store the new alarm ID, so that we can restore the alarm on reboot if needed
        SharedPreferences sp = context.getSharedPreferences(NotificationConst.NOTIFICATION_PREF, 0);
        Set<String> alarmIDs = sp.getStringSet(NotificationConst.DATA_ALARM_IDS, new HashSet<>());
        Set<String> alarmIDsDup = new HashSet<>(alarmIDs);
        // add returns false when the ID is already in the set, so rescheduling an existing ID
        // writes nothing here.
        if (!alarmIDsDup.add(id)) {
            // alarm ID already exists, do nothing
            return;
        }

        Log.d(TAG, "saveAlarmId(): " + id);
        sp.edit().putStringSet(NotificationConst.DATA_ALARM_IDS, alarmIDsDup).apply();
    }

    /**
     * Save the payload that getInitialNotification() hands to the JS side.
     *
     * @param payloadRaw
     */
    public static void savePayload(String payloadRaw) {
        LocalNotificationModule.payload = payloadRaw;
    }

    public static void scheduleAlarm(Context context, String notificationID, String title, String message, ReadableMap payload, Double date) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra(NotificationConst.ID, notificationID);
        alarmIntent.putExtra(NotificationConst.TITLE, title);
        alarmIntent.putExtra(NotificationConst.BODY, message);
        // This extra is JSON text built from the ID alone, as a string; the payload map passed in is
        // only saved to the preferences.
        alarmIntent.putExtra(NotificationConst.PAYLOAD, new Gson().toJson(Collections.singletonMap("identifier", notificationID)));
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier PendingIntent for the same ID.
        // AlarmManager.set with a matching PendingIntent replaces that earlier alarm, so
        // scheduling an ID twice leaves one alarm at the newer time.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context,
                notificationID.hashCode(), alarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // fire date is given in seconds
        alarmManager.set(AlarmManager.RTC_WAKEUP, date.longValue() * 1000, alarmPendingIntent);
        saveAlarm(context, notificationID, title, message, payload, date);
    }

    /***************************** public react method *****************************/
    @ReactMethod
    public void cancelAllNotifications(Promise promise) {
        // After the stored alarms are cancelled, the whole preference file is cleared, including the
        // ID set, so nothing is restored on reboot afterwards. Any exception rejects the promise.
        Log.i(TAG, "Enter cancelAllNotifications()");

        try {
            MyPref myPref = new MyPref(reactAppContext, NotificationConst.NOTIFICATION_PREF);
            cancelAllAlarms(reactAppContext);

            // after canceling all alarms, clear all related local data
            myPref.clear();
            promise.resolve(null);
        }
        catch (Exception ex) {
            Log.e(TAG, "Failed to cancel all notifications", ex);
            promise.reject("ERROR", "Failed to cancel all notifications", ex);
        }
    }

    @ReactMethod
    public void cancelNotification(String notificationID, Promise promise) {
        Log.i(TAG, "Enter cancelNotification(): " + notificationID);
        try {
            // Any exception from cancelAlarm rejects the promise with code "ERROR".
            cancelAlarm(reactAppContext, notificationID);
            promise.resolve(null);
        }
        catch (Exception ex) {
            Log.e(TAG, "Failed to cancel notification: ", ex);
            promise.reject("ERROR", "Failed to cancel notification: ", ex);
        }
    }

    @ReactMethod
    public void getInitialNotification(Promise promise) {
        Log.i(TAG,"Enter getInitialNotification(): " + LocalNotificationModule.payload);
        if (null != LocalNotificationModule.payload) {
            // The map is built from the stored JSON before the reset, so each payload is delivered
            // once and a second call resolves an empty map.
            promise.resolve(jsonToMap(LocalNotificationModule.payload));
            deletePayload();
            Log.d(TAG, "Exit getInitialNotification(): " + LocalNotificationModule.payload);
        } else {
            promise.reject("LocalNotificationModule ERROR", "No available initial notification");
        }
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.LocalNotification.
        return "LocalNotification";
    }

    @ReactMethod
    public void scheduleNotification(String notificationID, String title, String message, ReadableMap payload, Double date, Promise promise) {
        // Both log lines sit outside the try, so a null date or payload throws instead of
        // rejecting the promise.
        Log.i(TAG, "Enter scheduleNotification(): " + notificationID + ", "
                + title + ", " + message + "\n==> " + LocalNotificationModule.convertTimestampToDate(date.longValue()));
        Log.i(TAG, "scheduleNotification(), payload: " + payload.toHashMap());
        try {
            scheduleAlarm(reactAppContext, notificationID, title, message, payload, date);
            promise.resolve(null);
        }
        catch (Exception ex) {
            Log.e(TAG, "Failed to schedule notification: ", ex);
            promise.reject("ERROR", "Failed to schedule notification: ", ex);
        }
    }
}
