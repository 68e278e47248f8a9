// Stand-in for React Native's bridge type ReactContextBaseJavaModule: the React Native runtime can't run on a JVM.
package com.facebook.react.bridge;

import android.app.Activity;

/** Base of the app's modules: keeps the context they were made with. */
public abstract class ReactContextBaseJavaModule implements NativeModule {
  private final ReactApplicationContext reactApplicationContext;

  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    this.reactApplicationContext = reactContext;
  }

  @Override
  public abstract String getName();

  protected final ReactApplicationContext getReactApplicationContext() {
    return reactApplicationContext;
  }

  /** The activity last resumed, or null. */
  protected final Activity getCurrentActivity() {
    return reactApplicationContext.getCurrentActivity();
  }
}
