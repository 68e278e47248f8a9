// Stand-in for React Native's ReactApplication: the React Native runtime can't run on a JVM.
package com.facebook.react;

/** An application that owns a ReactNativeHost. */
public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
