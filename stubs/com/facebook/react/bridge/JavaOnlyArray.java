// Stand-in for React Native's JavaOnlyArray (an array kept on the Java side): the React Native runtime can't run on a JVM.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/** ReadableArray and WritableArray over an ArrayList; toString() gives JSON. */
public class JavaOnlyArray implements WritableArray {
  private final ArrayList<Object> values = new ArrayList<>();

  /** An array as the script side would send it, from parsed JSON (see {@link JavaOnlyMap#from}). */
  public static JavaOnlyArray from(List<?> list) {
    JavaOnlyArray result = new JavaOnlyArray();
    for (Object value : list) {
      result.values.add(JavaOnlyMap.fromJava(value));
    }
    return result;
  }

  List<Object> items() {
    return values;
  }

  ArrayList<Object> toArrayList() {
    ArrayList<Object> result = new ArrayList<>();
    for (Object value : values) {
      result.add(JavaOnlyMap.toJava(value));
    }
    return result;
  }

  @Override
  public int size() {
    return values.size();
  }

  @Override
  public void pushString(String value) {
    values.add(value);
  }

  @Override
  public void pushMap(ReadableMap value) {
    values.add(value);
  }

  @Override
  public String toString() {
    return BridgeJson.stringify(this);
  }
}
