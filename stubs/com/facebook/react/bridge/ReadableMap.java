// Stand-in for React Native's bridge type ReadableMap: the React Native runtime can't run on a JVM.
package com.facebook.react.bridge;

import java.util.HashMap;

/** A map from the script side. A missing key raises, as on the device. toString() gives JSON. */
public interface ReadableMap {
  String getString(String name);

  double getDouble(String name);

  ReadableMap getMap(String name);

  /** A plain copy: nested maps become HashMaps, nested arrays ArrayLists. */
  HashMap<String, Object> toHashMap();
}
