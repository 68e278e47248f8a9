// Stand-in for React Native's bridge type ReactApplicationContext: the React Native runtime can't run on a JVM.
package com.facebook.react.bridge;

import android.content.Context;

/** A ReactContext over the application context, handed to each module. */
public class ReactApplicationContext extends ReactContext {
  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
  }
}
