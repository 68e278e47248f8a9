/*
 * Turns a fired alarm into a visible notification. The broadcast that
 * LocalNotificationModule.scheduleAlarm scheduled arrives in onReceive, which checks the extras
 * and passes them to showNotification. showNotification posts the notification with a tap intent
 * into MainActivity and a delete intent into NotificationDismissedReceiver. It then calls
 * consumeNotification, which cancels the alarm and drops the stored keys and ID. Afterwards
 * onReceive records the done state and logs a sent event.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.LocalNotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.pelsavio.mobile.IDProtection.MainActivity;
import com.pelsavio.mobile.IDProtection.NativeModule.application.MyPref;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.MyFirebase;
import com.pelsavio.mobile.IDProtection.R;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "[IDP][Notification][AlarmReceiver]";

    /**
     * The tap and dismiss PendingIntent request codes and the notification id all come from
     * notificationID.hashCode(), so for ID "a" all three are 97. IDs with equal hashes share them,
     * and FLAG_UPDATE_CURRENT lets the later one's extras replace the earlier one's.
     */
    private static void showNotification(Context context, String payload, String notificationID, String title, String message) {
        // create intent to open the app when tapping the notification
        Intent tappedIntent = new Intent(context, MainActivity.class);
        tappedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // These extras use the DATA_* names, not the TITLE/BODY names of the alarm intent, so the
        // receiving activity must read them under these keys.
        tappedIntent.putExtra(NotificationConst.DATA_CATEGORY, NotificationConst.CATEGORY_PROMOTION_NOTIFICATION);
        tappedIntent.putExtra(NotificationConst.DATA_TITLE, title);
        tappedIntent.putExtra(NotificationConst.DATA_BODY, message);
        tappedIntent.putExtra(NotificationConst.DATA_PAYLOAD, payload);
        tappedIntent.putExtra(NotificationConst.ID, notificationID);

        // create PendingIntent if the user taps this notification
        PendingIntent tappedPendingIntent = PendingIntent.getActivity(context,
                notificationID.hashCode(), tappedIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // create PendingIntent if the user dismisses this notification
        Intent dismissIntent = new Intent(context, NotificationDismissedReceiver.class);
        dismissIntent.putExtra(NotificationConst.ID, notificationID);
        PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context,
                notificationID.hashCode(), dismissIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // build the notification
        Notification notification = new NotificationCompat.Builder(context, NotificationConst.CHANNEL_ID)
                .setContentIntent(tappedPendingIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(R.drawable.ic_idp_32)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setDeleteIntent(dismissPendingIntent)
                .build();

        // show notification
        Log.d(TAG, "Display notification id: " + notificationID);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the same hash as an earlier notification replaces it on screen instead of
        // adding a second one.
        notificationManager.notify(notificationID.hashCode(), notification);

        // mark this notification as consumed
        LocalNotificationModule.consumeNotification(context, notificationID);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String notificationID = intent.getStringExtra(NotificationConst.ID);
        String title = intent.getStringExtra(NotificationConst.TITLE);
        String message = intent.getStringExtra(NotificationConst.BODY);
        String payload = intent.getStringExtra(NotificationConst.PAYLOAD);
        Log.i(TAG, "Enter onReceive(): id=" + notificationID + ", title=" + title + ", body=" + message + ", payload=" + payload);

        // The payload is not checked, so an alarm without a payload extra still shows, with a null
        // payload put on the tap intent.
        if (TextUtils.isEmpty(notificationID) || TextUtils.isEmpty(title) || TextUtils.isEmpty(message)) {
            Log.i(TAG, "onReceive(): id, title, body are empty, do nothing");
            return;
        }

        // show notification
        showNotification(context, payload, notificationID, title, message);

        // mark this notification as done
        MyPref myPref = new MyPref(context, NotificationConst.NOTIFICATION_PREF);
        // consumeNotification inside showNotification has already removed every key for this ID,
        // so this write recreates only the state key. cancelAlarm later reads it to log a done
        // event instead of a cancel event.
        myPref.write(notificationID + "_state", NotificationConst.ALARM_STATE_DONE);

        MyFirebase.logEvent(NotificationConst.FIREBASE_SENT_PUSH_ID_ + notificationID);
    }
}
