package com.pelsavio.mobile.IDProtection.NativeModule.application;

/**
 * - DataKey is a location in DataMap, but decouple from where the DataMap is.
 * - Each DataMap contains a Map<String, Object>.
 * - getKey() returns the location in the DataMap, as the key in Map<String, Object>.
 * - convertStored() converts the stored value before it is returned.
 * - DataKey<T> enables the compiler to help type checking (the returned type of DataMap.get, DataMap.set and DataMap.del)
 *
 * DataKey has a default value. When the value is not exists in DataMap, the DataMap.get will return the default value.
 */
public class DataKey<V> {

    private String mKey;
    private V mDefault;

    /**
     * A key made this way has a null default, so a missing entry reads as null and nothing is
     * stored.
     */
    public DataKey(String key) {
        this(key, null);
    }

    public DataKey(String key, V v) {
        mKey = key;
        mDefault = v;
    }

    /**
     * The stored value is returned unchanged. Classes in this package can override this.
     */
    Object convertStored(Object v) {
        return v;
    }

    Object getDefault() {
        return mDefault;
    }

    /**
     * toString returns the same string, and DataMap uses both as the map key.
     */
    String getKey() {
        return mKey;
    }

    @Override
    public String toString() {
        return mKey;
    }
}
