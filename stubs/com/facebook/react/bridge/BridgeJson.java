// Part of the React Native stand-in (the runtime can't run on a JVM): writes bridge values as JSON,
// the way the script side would see them.
package com.facebook.react.bridge;

import java.util.Map;

/** JSON text of a value that crosses the bridge. */
public final class BridgeJson {
  private BridgeJson() {
  }

  /**
   * null, String, Boolean, Number (a whole double without ".0", NaN and infinities as null),
   * ReadableMap/ReadableArray and java.util Map/List, nested; anything else as its toString() text.
   */
  public static String stringify(Object value) {
    StringBuilder out = new StringBuilder();
    write(out, value);
    return out.toString();
  }

  private static void write(StringBuilder out, Object value) {
    if (value == null) {
      out.append("null");
    } else if (value instanceof Boolean) {
      out.append(value);
    } else if (value instanceof Double || value instanceof Float) {
      double d = ((Number) value).doubleValue();
      if (Double.isNaN(d) || Double.isInfinite(d)) {
        out.append("null");
      } else if (d == Math.rint(d) && Math.abs(d) < 1e15) {
        out.append((long) d);
      } else {
        out.append(d);
      }
    } else if (value instanceof Number) {
      out.append(value);
    } else if (value instanceof JavaOnlyMap) {
      writeMap(out, ((JavaOnlyMap) value).entries());
    } else if (value instanceof ReadableMap) {
      writeMap(out, ((ReadableMap) value).toHashMap());
    } else if (value instanceof Map) {
      writeMap(out, (Map<?, ?>) value);
    } else if (value instanceof JavaOnlyArray) {
      writeList(out, ((JavaOnlyArray) value).items());
    } else if (value instanceof Iterable) {
      writeList(out, (Iterable<?>) value);
    } else {
      writeString(out, value.toString());
    }
  }

  private static void writeMap(StringBuilder out, Map<?, ?> map) {
    out.append('{');
    boolean first = true;
    for (Map.Entry<?, ?> entry : map.entrySet()) {
      if (!first) {
        out.append(',');
      }
      first = false;
      writeString(out, String.valueOf(entry.getKey()));
      out.append(':');
      write(out, entry.getValue());
    }
    out.append('}');
  }

  private static void writeList(StringBuilder out, Iterable<?> list) {
    out.append('[');
    boolean first = true;
    for (Object item : list) {
      if (!first) {
        out.append(',');
      }
      first = false;
      write(out, item);
    }
    out.append(']');
  }

  private static void writeString(StringBuilder out, String s) {
    out.append('"');
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '"': out.append("\\\""); break;
        case '\\': out.append("\\\\"); break;
        case '\n': out.append("\\n"); break;
        case '\r': out.append("\\r"); break;
        case '\t': out.append("\\t"); break;
        case '\b': out.append("\\b"); break;
        case '\f': out.append("\\f"); break;
        default:
          if (c < 0x20) {
            out.append(String.format("\\u%04x", (int) c));
          } else {
            out.append(c);
          }
      }
    }
    out.append('"');
  }
}
