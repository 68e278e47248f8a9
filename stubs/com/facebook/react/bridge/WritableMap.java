// Stand-in for React Native's bridge type WritableMap: the React Native runtime can't run on a JVM.
package com.facebook.react.bridge;

/** A map the code fills for the script side. */
public interface WritableMap extends ReadableMap {
  void putString(String key, String value);

  void putBoolean(String key, boolean value);

  void putDouble(String key, double value);

  void putInt(String key, int value);

  void putMap(String key, ReadableMap value);
}
