// Stand-in for Firebase Analytics: its SDK is not part of this build, and no analytics service is rebuilt.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/** Logs each event (android.util.Log and a line "analytics <name> {key=value, ...}" on System.out). */
public final class FirebaseAnalytics {
  private static FirebaseAnalytics instance;

  private FirebaseAnalytics() {
  }

  public static synchronized FirebaseAnalytics getInstance(Context context) {
    if (instance == null) {
      instance = new FirebaseAnalytics();
    }
    return instance;
  }

  @SuppressWarnings("deprecation")
  public void logEvent(String name, Bundle params) {
    Map<String, Object> values = new TreeMap<>();
    if (params != null) {
      for (String key : params.keySet()) {
        values.put(key, params.get(key));
      }
    }
    Log.i("FirebaseAnalytics", "Logging event: " + name + " " + values);
    System.out.println("analytics " + name + " " + values);
  }
}
