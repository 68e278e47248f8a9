// Stand-in for React Native's ReactActivityDelegate: the React Native runtime can't run on a JVM.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/** Makes the activity's root view and shows it; no script runs in it. */
public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  protected ReactRootView createRootView() {
    return new ReactRootView(activity);
  }

  protected void onCreate(Bundle savedInstanceState) {
    Log.i("ReactNative", "Component " + mainComponentName + ": no script runtime, showing a plain root view");
    activity.setContentView(createRootView());
  }
}
