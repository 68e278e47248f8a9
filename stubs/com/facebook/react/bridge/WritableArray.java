// Stand-in for React Native's bridge type WritableArray: the React Native runtime can't run on a JVM.
package com.facebook.react.bridge;

/** An array the code fills for the script side. */
public interface WritableArray extends ReadableArray {
  void pushString(String value);

  void pushMap(ReadableMap value);
}
