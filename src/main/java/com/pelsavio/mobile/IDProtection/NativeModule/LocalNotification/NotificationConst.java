/*
 * Holds the shared string keys and values that tie the local-notification classes together:
 * preference keys, intent extra names, alarm state values and analytics event prefixes.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.LocalNotification;

public class NotificationConst {
    /**
     * jsonToMap parses this into an empty map; it is also the default for a missing stored
     * payload.
     */
    public static String DEFAULT_PAYLOAD_RAW = "{}";

    /**
     * Stored under "<id>_state"; cancelAlarm logs a cancel event for pending and a done event for
     * done.
     */
    public static String ALARM_STATE_PENDING = "alarm-state-pending";
    public static String ALARM_STATE_DONE = "alarm-state-done";

    /**
     * The key of the ID string set in the preference file. The other DATA_* names are keys in the
     * tap intent and in the map that restoreAlarm builds.
     */
    public static String DATA_ALARM_IDS = "alarm_ids";
    public static String DATA_TITLE = "title";
    public static String DATA_BODY = "body";
    public static String DATA_PAYLOAD = "payload";
    public static String DATA_FIRE_DATE = "fireDate";

    public static String DATA_CATEGORY = "notification-category";
    public static String CATEGORY_PROMOTION_NOTIFICATION = "promotion-local-notification";

    public static String NOTIFICATION_PREF = "notification-pref-local";
    public static String CHANNEL_ID = "notification-channel-local";

    /**
     * Extra names on the alarm intent that AlarmReceiver reads back; they differ from the DATA_*
     * names.
     */
    public static String TITLE = "notification-title";
    public static String BODY = "notification-body";
    public static String PAYLOAD = "notification-payload";
    public static String ID = "notification-id";

    /**
     * Prefixes joined to the notification ID, e.g. ID "a" gives the event "sent_a".
     */
    public static String FIREBASE_SENT_PUSH_ID_ = "sent_";
    public static String FIREBASE_DONE_PUSH_ID_ = "done_";
    public static String FIREBASE_CANCEL_PUSH_ID_ = "cancel_";
    public static String FIREBASE_USER_IGNORED_PUSH_ID_ = "user_ignored_";
    public static String FIREBASE_APP_LAUNCH_BY_NOTIFICATION = "app_launch_by_notification";

    public static String EVENT_REMOTE_PUSH_REGISTERED = "idp_remote_push_registered";
    public static String EVENT_FOREGROUND_PUSH_RECEIVED = "idp_foreground_push_received";
    public static String EVENT_BACKGROUND_PUSH_RECEIVED = "idp_background_push_received";
    public static String EVENT_PUSH_OPENED = "idp_push_opened";
    public static String LAUNCHED_BY_NOTIFICATION = "LAUNCHED_BY_NOTIFICATION";

    public static String PUSH_ID_WIFI_ISSUE = "push_id_wifi_issue_found";

    public static String ACTION_TAP = "NOTIFICATION_ACTION_TAP";
    public static String ACTION_DISMISS = "NOTIFICATION_ACTION_DISMISS";
}
