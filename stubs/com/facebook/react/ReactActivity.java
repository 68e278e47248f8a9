// Stand-in for React Native's ReactActivity: the React Native runtime can't run on a JVM.
package com.facebook.react;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import com.facebook.react.bridge.ReactContext;

/**
 * An activity hosting a script component: onCreate shows the delegate's plain root view. While
 * resumed it is the modules' current activity (ReactContext.getCurrentActivity()).
 */
public abstract class ReactActivity extends ComponentActivity {

  protected abstract String getMainComponentName();

  protected abstract ReactActivityDelegate createReactActivityDelegate();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    createReactActivityDelegate().onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    ReactContext.onHostResume(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ReactContext.onHostDestroy(this);
  }
}
