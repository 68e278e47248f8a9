package com.pelsavio.mobile.IDProtection.NativeModule.application;

import java.util.HashMap;
import java.util.Map;

/**
 * Place to hold data key value map
 */
public class DataMap {

    /**
     * A stored null counts as absent, so get falls back to the key's default.
     */
    protected Map<String, Object> mData;

    public DataMap() {
        this(new HashMap<String, Object>());
    }

    public DataMap(Map<String, Object> map) {
        mData = map;
    }

    public void del(DataKey<?> key) {
        mData.remove(key.getKey());
    }

    public void del(String key) {
        mData.remove(key);
    }

    public <T> T get(DataKey<T> key) {
        Object o = mData.get(key.getKey());
        if (o == null) {
            o = key.getDefault();
            // A non-null default is written into the map on the first miss. Later reads find it
            // stored and pass it through convertStored.
            if (o != null) {
                mData.put(key.toString(), o);
            }
            // The cast is unchecked. A value of the wrong type fails with ClassCastException where
            // the caller uses the result.
            return (T) o;
        } else {
            return (T) key.convertStored(o);
        }
    }

    public <T> T get(String key, Class<T> tc) {
        // tc is ignored and the key has no default, so a missing entry returns null.
        return get(new DataKey<T>(key));
    }

    public Object get(String key) {
        return mData.get(key);
    }

    public <T> void set(DataKey<T> key, T value) {
        mData.put(key.getKey(), value);
    }

    /**
     * Use set(DataKey, value) to keep type safety. However if you need to assign different types of value, use this one.
     */
    public <T> void set(String key, T value) {
        mData.put(key, value);
    }

    public void own(DataMap map) {
        // Shares the other map's storage instead of copying it. Changes made through either
        // DataMap are seen by both.
        mData = map.mData;
    }
}
