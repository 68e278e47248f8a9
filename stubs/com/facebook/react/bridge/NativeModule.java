// Stand-in for React Native's bridge type NativeModule: the React Native runtime can't run on a JVM.
package com.facebook.react.bridge;

/** A module the script side reaches by its name. */
public interface NativeModule {
  String getName();
}
