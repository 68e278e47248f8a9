// Stand-in for React Native's JavaOnlyMap (a map kept on the Java side): the React Native runtime can't run on a JVM.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** ReadableMap and WritableMap over a LinkedHashMap; toString() gives JSON in insertion order. */
public class JavaOnlyMap implements WritableMap {
  private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

  /**
   * A map as the script side would send it, from parsed JSON: nested Maps and Lists become
   * JavaOnlyMap and JavaOnlyArray, numbers become Double (script numbers are doubles).
   */
  public static JavaOnlyMap from(Map<String, ?> map) {
    JavaOnlyMap result = new JavaOnlyMap();
    for (Map.Entry<String, ?> entry : map.entrySet()) {
      result.values.put(entry.getKey(), fromJava(entry.getValue()));
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  static Object fromJava(Object value) {
    if (value instanceof Map) {
      return from((Map<String, ?>) value);
    }
    if (value instanceof List) {
      return JavaOnlyArray.from((List<?>) value);
    }
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    return value;
  }

  static Object toJava(Object value) {
    if (value instanceof ReadableMap) {
      return ((ReadableMap) value).toHashMap();
    }
    if (value instanceof JavaOnlyArray) {
      return ((JavaOnlyArray) value).toArrayList();
    }
    return value;
  }

  Map<String, Object> entries() {
    return values;
  }

  private Object get(String name) {
    if (!values.containsKey(name)) {
      throw new IllegalArgumentException("No key '" + name + "' in map");
    }
    return values.get(name);
  }

  @Override
  public String getString(String name) {
    return (String) get(name);
  }

  @Override
  public double getDouble(String name) {
    return ((Number) get(name)).doubleValue();
  }

  @Override
  public ReadableMap getMap(String name) {
    return (ReadableMap) get(name);
  }

  @Override
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> result = new HashMap<>();
    for (Map.Entry<String, Object> entry : values.entrySet()) {
      result.put(entry.getKey(), toJava(entry.getValue()));
    }
    return result;
  }

  @Override
  public void putString(String key, String value) {
    values.put(key, value);
  }

  @Override
  public void putBoolean(String key, boolean value) {
    values.put(key, value);
  }

  @Override
  public void putDouble(String key, double value) {
    values.put(key, value);
  }

  @Override
  public void putInt(String key, int value) {
    values.put(key, value);
  }

  @Override
  public void putMap(String key, ReadableMap value) {
    values.put(key, value);
  }

  @Override
  public String toString() {
    return BridgeJson.stringify(this);
  }
}
