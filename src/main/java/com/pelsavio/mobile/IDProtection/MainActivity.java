/*
 * Hosts the React Native "SecureMe" screen and drives the native startup around it. onCreate shows
 * the splash, registers the notification permission launcher and an EventBus subscription, starts
 * the WiFi checking service, and handles the launching intent. Permission prompts form a chain:
 * notification first, then fine and coarse location, then background location from Android Q,
 * re-entering checkAndRequestLocationPermissions after each grant. Taps on promotion-category
 * notifications are logged to Firebase, and their payload is saved on a cold start or sent to
 * React Native as a push-opened event when the activity is already running. Static helpers post
 * and cancel the WiFi risk notification under one shared id.
 */
package com.pelsavio.mobile.IDProtection;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;
import com.pelsavio.mobile.IDProtection.NativeModule.LocalNotification.LocalNotificationModule;
import com.pelsavio.mobile.IDProtection.NativeModule.LocalNotification.NotificationConst;
import com.pelsavio.mobile.IDProtection.NativeModule.LocalNotification.NotificationDismissedReceiver;
import com.pelsavio.mobile.IDProtection.NativeModule.PrivacyFilter.PrivacyFilterModule;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.helper.AppState;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.MyFirebase;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.SecureMeNativeHelper;

import java.util.List;

import org.devio.rn.splashscreen.SplashScreen;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends ReactActivity {

  private static final String TAG = "[IDP][MainActivity]";

  /**
   * These request codes tell the two location prompts apart when their results arrive in
   * onRequestPermissionsResult.
   */
  private static final int LOCATION_PERMISSION_REQUEST_CODE = 123;
  private static final int BACKGROUND_LOCATION_PERMISSION_REQUEST_CODE = 456;
  /**
   * Registered in onCreate; its callback continues to the location prompts only when notification
   * permission is granted, so a denial ends the chain.
   */
  private ActivityResultLauncher<String> requestNotificationPermission;
   /**
    * Set in onCreate and cleared in onDestroy, unless a newer activity has taken its place.
    */
   static ReactActivity instance;

  /**
   * Must match the component name registered on the JavaScript side, since the delegate below
   * mounts the React root by this name.
   */
  @Override
  protected String getMainComponentName() {
    return "SecureMe";
  }

    /**
     * Returns the instance of the {@link ReactActivityDelegate}. There the RootView is created and
     * you can specify the renderer you wish to use - the new renderer (Fabric) or the old renderer
     * (Paper).
     */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new DefaultReactActivityDelegate(
        this,
        getMainComponentName(),
        // If you opted-in for the New Architecture, we enable the Fabric Renderer.
        DefaultNewArchitectureEntryPoint.getFabricEnabled(),
        // If you opted-in for the New Architecture, we enable Concurrent React.
        DefaultNewArchitectureEntryPoint.getConcurrentReactEnabled());
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Called before super.onCreate, so the splash appears ahead of the React root view.
    SplashScreen.show(this);
    // Passing null instead of savedInstanceState means the superclass restores no saved state
    // after the process is recreated.
    super.onCreate(null);
    instance = this;
    // notification permission
    requestNotificationPermission = registerForActivityResult(new
                    ActivityResultContracts.RequestPermission(),
            isGranted -> {
              if (isGranted) {
                // Location permission request
                checkAndRequestLocationPermissions(MainActivity.this);
              }
            });
    // Register EventBus
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }

    // Must run after the launcher above exists, since it may launch it; androidx requires that
    // registration happen before the activity starts.
    requestNotificationPermission();
    // start shared code service and wifi checker service
    SecureMeNativeHelper.getInstance(this).startWiFiCheckingServiceAndShared();
    SecureMeNativeHelper.getLastWiFiResult();
    // handle event
    handleIntent(getIntent(), true);
  }
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (instance == this) {
      instance = null;
    }
    // Unregistering stops EventBus from holding this destroyed activity and delivering events to
    // it.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }
  // Listen to MainActivityEvent
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMainActivityEvent(MainActivityEvent event) {
    // ThreadMode.MAIN delivers this on the UI thread, where the permission request must be made.
    // The application context is used only for the permission checks; any request still goes
    // through this activity.
    if (event.getType() == MainActivityEvent.requestTurnOnLocation) {
      MainActivity.this.checkAndRequestLocationPermissions(MainApplication.instance().getApplicationContext());
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent makes later getIntent calls return the new intent. Passing false sends the payload
    // to React Native as an event instead of saving it.
    setIntent(intent);
    handleIntent(intent, false);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);

      // The fine and coarse results, in the order requestLocationPermission asked for them, must
      // both be granted. Only then does the chain re-enter and go on to ask for background
      // location.
      if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
          // Check if the user granted the location permissions
          if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
              // Location permissions granted, go on with the background location permission
              checkAndRequestLocationPermissions(getApplicationContext());
          } else {
              // Handle the case where the user denies the permissions
              Log.i(TAG,"TODO: Handle the case where the user denies the location permission");
          }
      }else if (requestCode == BACKGROUND_LOCATION_PERMISSION_REQUEST_CODE) {
          // Check if the user granted the background location permission
          if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
              // A background grant is only logged here, and a denial of either prompt likewise
              // only logs.
              Log.d(TAG,"TODO: startService()");
          } else {
              // Handle the case where the user denies the background location permission
              Log.i(TAG,"TODO: Handle the case where the user denies the foreground service permission");
          }
      }

  }

  /**
   * ------------ Permission Area ------------
   */

  private void checkAndRequestLocationPermissions(Context context) {
      // Foreground location must be held before background is asked for. If it is missing, the
      // foreground pair is requested, and a grant re-enters here through
      // onRequestPermissionsResult. When both are already held, nothing is requested.
      Log.d(TAG,"checkAndRequestLocationPermissions: " + Build.VERSION.SDK_INT);
      if (checkLocationPermission(context)) {
          // Location permissions already granted
          if (!checkBackGroundLocationPermission(context)){
              // request background permission
              requestBackGroundLocationPermission();
          }
      } else {
          // Location permissions not granted, request them
          requestLocationPermission();
      }
  }

  private static boolean checkBackGroundLocationPermission(Context context){
    int sdkVersion = Build.VERSION.SDK_INT;
    Log.d(TAG,"checkBackGroundLocationPermission: " + sdkVersion);
    // ACCESS_BACKGROUND_LOCATION exists only from Android Q (API 29). On earlier versions the
    // foreground grant also covers background use, so true is returned.
    if(sdkVersion < Build.VERSION_CODES.Q){
      // below android q, use normal location permission instead
      return true;
    }
    return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
  }


  private static boolean checkLocationPermission(Context context) {
    Log.d(TAG,"checkLocationPermission: " + Build.VERSION.SDK_INT);
    // Both permissions must be granted; holding only coarse location yields false.
    return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Checks permissions only, not the device location setting. Returns true when fine and coarse
   * are granted and, from Android Q, background as well. Below Q the background check is always
   * true, so the foreground pair alone decides.
   */
  public static boolean getIsLocationTurnedOn(Context context){
    Log.d(TAG,"getIsLocationTurnedOn: " + Build.VERSION.SDK_INT);
    boolean locationPermission = checkLocationPermission(context);
    Log.d(TAG,">> locationPermission: " + locationPermission);
    boolean backgroundLocationPermission = checkBackGroundLocationPermission(context);
    Log.d(TAG,">> backgroundLocationPermission: " + backgroundLocationPermission);

    return locationPermission && backgroundLocationPermission;
  }

  private void requestBackGroundLocationPermission(){
    int sdkVersion = Build.VERSION.SDK_INT;
    Log.d(TAG,"requestBackGroundLocationPermission: " + sdkVersion);
    // Below Q there is no separate background permission, so no dialog is shown and no result
    // callback arrives.
    if(sdkVersion < Build.VERSION_CODES.Q){
        // below android q, no background location and no local location
        return;
    }
    ActivityCompat.requestPermissions(
            this,
            new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
            BACKGROUND_LOCATION_PERMISSION_REQUEST_CODE);
  }

  private void requestLocationPermission(){
    Log.d(TAG,"requestLocationPermission: " + Build.VERSION.SDK_INT);
      ActivityCompat.requestPermissions(
              this,
              new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
              LOCATION_PERMISSION_REQUEST_CODE);
  }


  private void requestNotificationPermission(){
    if(ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED){
      // Already granted: go on to the location prompt, as the launcher's callback does.
      checkAndRequestLocationPermissions(this);
      return;
    }
    // The launcher registered in onCreate goes on to the location prompt once granted.
    requestNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS);
  }


  /**
   * ------------ Notification Area ------------
   */
  private void handleIntent(Intent intent, boolean initialNotification) {
    // Null intents are ignored. So is any intent whose category extra is not the promotion
    // category, including ordinary launcher starts that carry no extras.
    if (intent == null) {
      return;
    }else {
      Log.d(TAG,"[Notification] Enter handleIntent(), initialNotification = " + initialNotification);
      String category = intent.getStringExtra(NotificationConst.DATA_CATEGORY);
      if (!NotificationConst.CATEGORY_PROMOTION_NOTIFICATION.equals(category)) {
        return;
      }
      // add notification_id to bundle
      String clickedNotificationId = intent.getStringExtra(NotificationConst.ID);
      // A tap on the WiFi risk notification sets a flag in PrivacyFilterModule before the payload
      // is handled.
      if (NotificationConst.PUSH_ID_WIFI_ISSUE.equals(clickedNotificationId)) {
        PrivacyFilterModule.Companion.setWifiScreenFromNotification(true);
      }
      // The tapped notification id goes to Firebase as source_msg, and is null if that extra is
      // absent.
      Bundle bundle = new Bundle();
      bundle.putString("source_msg",clickedNotificationId);
      MyFirebase.logEvent(NotificationConst.FIREBASE_APP_LAUNCH_BY_NOTIFICATION,bundle);

      // The default payload is used only when the extra is missing; an extra that is present with
      // a null value still yields null.
      String notificationPayload = NotificationConst.DEFAULT_PAYLOAD_RAW;
      if (intent.hasExtra(NotificationConst.DATA_PAYLOAD)) {
        notificationPayload = intent.getStringExtra(NotificationConst.DATA_PAYLOAD);
      }
      // On a cold start (from onCreate) the payload is stored through
      // LocalNotificationModule.savePayload. From onNewIntent it is emitted at once as
      // EVENT_PUSH_OPENED.
      if (initialNotification) {
        Log.d(TAG, "[Notification] Save payload = " + notificationPayload);
        LocalNotificationModule.savePayload(notificationPayload);
      }else {
        // handle tapped event
        Log.d(TAG,"[Notification] Send payload event = " + notificationPayload);
        sendEventToReactNative(NotificationConst.EVENT_PUSH_OPENED, notificationPayload);
      }
    }
  }

  public static void cancelWifiSecurityNotification(Context context) {
    String logMsg = "Enter cancelWifiSecurityNotification() isSignOut=" + AppState.getIsSignOut(context);
    Log.i(TAG, logMsg);
    String id = NotificationConst.PUSH_ID_WIFI_ISSUE;
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // String.hashCode is fixed for a given string, so this equals the id used by
    // showWifiSecurityNotification and cancels that same notification.
    int notificationId = id.hashCode();
    notificationManager.cancel(notificationId);
  }
  public static void showWifiSecurityNotification(Context context) {
    String logMsg = "Enter showWifiSecurityNotification() isSignOut=" + AppState.getIsSignOut(context);
    Log.i(TAG, logMsg);

    String title = context.getString(R.string.wifi_risk_notification_title);
    String content = context.getString(R.string.wifi_risk_notification_msg);
    // build pending intent
    String id = NotificationConst.PUSH_ID_WIFI_ISSUE;
    int notificationId = id.hashCode();
    // NEW_TASK allows the start from a non-activity context. SINGLE_TOP hands the tap to an
    // existing top MainActivity through onNewIntent, so handleIntent sends the payload as an
    // event.
    Intent intent = new Intent(context, MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // These extras are what handleIntent reads: the promotion category lets the intent through,
    // and the id sets the WiFi flag.
    intent.putExtra(NotificationConst.DATA_CATEGORY, NotificationConst.CATEGORY_PROMOTION_NOTIFICATION );
    intent.putExtra(NotificationConst.ID, id );
    // Produces a JSON object whose identifier field is the notification id.
    String payloadRaw = "{\"identifier\":\"" + id + "\"}";
    intent.putExtra(NotificationConst.DATA_PAYLOAD, payloadRaw);
    // The notification id doubles as the request code. FLAG_UPDATE_CURRENT replaces the extras of
    // a matching existing PendingIntent, and FLAG_IMMUTABLE keeps receivers from altering it.
    PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    Intent dismissIntent = new Intent(context, NotificationDismissedReceiver.class);
    dismissIntent.putExtra(NotificationConst.ID, id);
    // Fired when the user dismisses the notification, carrying the same id to
    // NotificationDismissedReceiver.
    PendingIntent deleteIntent = PendingIntent.getBroadcast(context, notificationId, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    // build notification
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "WiFiChecker")
            .setContentTitle(title)
            .setContentText(content)
            .setSmallIcon(R.drawable.ic_autofill_logo)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
            .setColor(context.getResources().getColor(R.color.notification_icon_bg))
            .setAutoCancel(true)
            .setContentIntent(contentIntent)
            .setDeleteIntent(deleteIntent);
    // The channel id must match the builder's "WiFiChecker". Creating a channel that already
    // exists does not reset its importance, so repeating this on each call keeps user changes to
    // the channel.
    NotificationChannel channel = new NotificationChannel("WiFiChecker", "ChannelName", NotificationManager.IMPORTANCE_HIGH);
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.createNotificationChannel(channel);
    // Posting under the same id replaces an earlier WiFi risk notification instead of adding a
    // second one.
    notificationManager.notify(notificationId, builder.build());
  }

  public static boolean isAppInForeground(Context context) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    if (activityManager != null) {
      List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
      if (appProcesses != null) {
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
          // Only a process named after this package at IMPORTANCE_FOREGROUND counts. A missing
          // service or process list gives false.
          if (appProcess.processName.equals(context.getPackageName()) &&
                  appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return true;
          }
        }
      }
    }
    return false;
  }

  private void sendEventToReactNative(String eventName, String payload) {
    // The event reaches JavaScript through LocalNotificationModule.
    LocalNotificationModule.sendEvent(eventName,payload);
  }




}
