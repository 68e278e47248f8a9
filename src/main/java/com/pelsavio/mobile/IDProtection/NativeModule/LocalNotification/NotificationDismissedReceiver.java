/*
 * Handles the delete intent attached to each shown notification. When the user swipes it away, it
 * clears the ID's stored data through consumeNotification and logs a "user_ignored_" event for it.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.LocalNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.pelsavio.mobile.IDProtection.NativeModule.utils.MyFirebase;

public class NotificationDismissedReceiver extends BroadcastReceiver {
    private static final String TAG = "[IDP][Notification][NotificationDismissed]";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        Log.i(TAG, "Enter onReceive()");
        String notificationID = intent.getStringExtra(NotificationConst.ID);
        Log.i(TAG, "The user swipe out the notification: " + notificationID);

        // An absent or empty ID ends here, with no cleanup and no event.
        if (TextUtils.isEmpty(notificationID)) {
            return;
        }

        // mark this notification as consumed
        LocalNotificationModule.consumeNotification(context, notificationID);

        // For example, ID "a" gives the event "user_ignored_a".
        String eventName = NotificationConst.FIREBASE_USER_IGNORED_PUSH_ID_ + notificationID;
        MyFirebase.logEvent(context, eventName);
    }
}
