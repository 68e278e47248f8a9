// Stand-in for React Native's bridge type Arguments: the React Native runtime can't run on a JVM.
package com.facebook.react.bridge;

/** Makes the maps and arrays the code hands to the script side. */
public final class Arguments {
  private Arguments() {
  }

  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }

  public static WritableArray createArray() {
    return new JavaOnlyArray();
  }
}
