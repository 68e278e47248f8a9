// Stand-in for React Native's DefaultReactActivityDelegate: the React Native runtime can't run on a JVM.
package com.facebook.react.defaults;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

/** The delegate with renderer flags; no renderer runs here, so the flags choose nothing. */
public class DefaultReactActivityDelegate extends ReactActivityDelegate {
  public DefaultReactActivityDelegate(ReactActivity activity, String mainComponentName,
      boolean fabricEnabled, boolean concurrentReactEnabled) {
    super(activity, mainComponentName);
  }
}
