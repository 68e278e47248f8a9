// Stand-in for React Native's bridge type ReactContext: the React Native runtime can't run on a JVM.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.ref.WeakReference;
import java.util.function.BiConsumer;

/**
 * A context with what the modules reach through it: the current activity and the event emitter.
 * There is no script engine, so events go to {@link #eventSink}, which a host runner may replace.
 */
public class ReactContext extends ContextWrapper {

  /** Receives each event the code emits to the script side: (event name, data). */
  public static volatile BiConsumer<String, Object> eventSink =
      (name, data) -> System.out.println("event " + name + " " + BridgeJson.stringify(data));

  private static volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);

  public ReactContext(Context base) {
    super(base);
  }

  /** Called by ReactActivity when it resumes: it becomes the current activity of every context. */
  public static void onHostResume(Activity activity) {
    currentActivity = new WeakReference<>(activity);
  }

  /** Called by ReactActivity when it is destroyed: the current activity is cleared if it is that one. */
  public static void onHostDestroy(Activity activity) {
    if (currentActivity.get() == activity) {
      currentActivity = new WeakReference<>(null);
    }
  }

  public Activity getCurrentActivity() {
    return currentActivity.get();
  }

  /** Only the device event emitter exists here; its events go to {@link #eventSink}. */
  public <T> T getJSModule(Class<T> jsInterface) {
    if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
      DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
          (eventName, data) -> eventSink.accept(eventName, data);
      return jsInterface.cast(emitter);
    }
    throw new IllegalArgumentException("No script module " + jsInterface.getName() + " in this stand-in");
  }

  /** Starts the intent from the current activity, which must exist, as React Native asserts. */
  public boolean startActivityForResult(Intent intent, int code, Bundle bundle) {
    Activity activity = getCurrentActivity();
    if (activity == null) {
      throw new IllegalStateException("startActivityForResult: no current activity");
    }
    activity.startActivityForResult(intent, code, bundle);
    return true;
  }
}
