// Stand-in for Tencent's MMKV store: its native library runs on Android devices only. Each store
// here keeps its data in the SharedPreferences file "mmkv.<id>".
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** A key-value store; importFromSharedPreferences is what the code calls. */
public class MMKV {
  private static Context appContext;

  private final SharedPreferences store;

  private MMKV(SharedPreferences store) {
    this.store = store;
  }

  /** Must be called before mmkvWithID, as with the real store. */
  public static void initialize(Context context) {
    appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
  }

  public static MMKV mmkvWithID(String mmapID) {
    if (appContext == null) {
      throw new IllegalStateException("You should Call MMKV.initialize() first.");
    }
    return new MMKV(appContext.getSharedPreferences("mmkv." + mmapID, Context.MODE_PRIVATE));
  }

  /** Copies every entry of the preferences into this store and returns how many were copied. */
  @SuppressWarnings("unchecked")
  public int importFromSharedPreferences(SharedPreferences preferences) {
    Map<String, ?> entries = preferences.getAll();
    SharedPreferences.Editor editor = store.edit();
    int count = 0;
    for (Map.Entry<String, ?> entry : entries.entrySet()) {
      String key = entry.getKey();
      Object value = entry.getValue();
      if (value instanceof String) {
        editor.putString(key, (String) value);
      } else if (value instanceof Integer) {
        editor.putInt(key, (Integer) value);
      } else if (value instanceof Long) {
        editor.putLong(key, (Long) value);
      } else if (value instanceof Float) {
        editor.putFloat(key, (Float) value);
      } else if (value instanceof Boolean) {
        editor.putBoolean(key, (Boolean) value);
      } else if (value instanceof Set) {
        editor.putStringSet(key, new HashSet<>((Set<String>) value));
      } else {
        continue;
      }
      count++;
    }
    editor.commit();
    return count;
  }
}
