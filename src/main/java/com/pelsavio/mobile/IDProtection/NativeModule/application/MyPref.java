/*
 * Wraps one named SharedPreferences file, opened in MODE_PRIVATE, with typed read, write, remove
 * and clear calls that fetch the preferences from the context on each call. Writes go through
 * apply(), so they reach memory at once and disk in the background. With a null context, reads
 * return the supplied default, writes, remove and clear do nothing, and getAllEntries returns
 * null.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.application;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Helper for accessing SharedPreferences
 */
public class MyPref {

    private String TAG = "[MyPref]";
    
    private String mStorageName;
    private Context mContext;

    public MyPref(Context context, String storageName) {
        mStorageName = storageName;
        mContext = context;
    }

    /**
     * The default v comes back both when the key is missing and when the context is null.
     */
    public boolean read(String key, boolean v) {
        if (mContext == null) {
            return v;
        }
        return mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE).getBoolean(key, v);
    }

    public void write(String key, boolean v) {
        if (mContext == null) {
            return;
        }
        SharedPreferences prefs = mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, v);
        editor.apply();
    }

    /**
     * A literal like 0 as default picks this int overload over the long one, which matters because
     * reading a key stored as long with getInt throws ClassCastException.
     */
    public int read(String key, int v) {
        if (mContext == null) {
            return v;
        }
        return mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE).getInt(key, v);
    }

    public long read(String key, long v) {
        if (mContext == null) {
            return v;
        }
        return mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE).getLong(key, v);
    }

    /**
     * The boxed Integer is unboxed for putInt, so passing null throws NullPointerException instead
     * of storing anything.
     */
    public void write(String key, Integer v) {
        if (mContext == null) {
            return;
        }
        SharedPreferences prefs = mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, v);
        editor.apply();
    }

    public String read(String key, String v) {
        if (mContext == null) {
            return v;
        }
        return mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE).getString(key, v);
    }

    public void write(String key, Long v) {
        if (mContext == null) {
            return;
        }
        SharedPreferences prefs = mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, v);
        editor.apply();
    }

    public void write(String key, String v) {
        if (mContext == null) {
            return;
        }
        SharedPreferences prefs = mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, v);
        editor.apply();
    }

    /**
     * Removes every key in this one file only, not other preference files.
     */
    public void clear() {
        if (mContext != null) {
            SharedPreferences prefs = mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.apply();
        }
    }

    public void remove(String key) {
        if (mContext == null) {
            return;
        }
        SharedPreferences prefs = mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * A null result means the context was null, not that the file is empty.
     */
    public Map<String, ?> getAllEntries() {
        if (mContext == null) {
            return null;
        }
        return mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE).getAll();
    }

}
