// Stand-in for React Native's bridge type ReadableArray: the React Native runtime can't run on a JVM.
package com.facebook.react.bridge;

/** An array from the script side. toString() gives JSON. */
public interface ReadableArray {
  int size();
}
