/*
 * Static facade whose every get, set and del goes to one DataMap; setup must run first, because
 * before it the map is null and each call throws NullPointerException.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.application;

public class Global {

    private static DataMap mDatamap = null;

    public static <T> void del(DataKey<T> key) {
        mDatamap.del(key);
    }

    public static <T> T get(DataKey<T> key) {

        return mDatamap.get(key);
    }

    public static <T> T get(String key, Class<T> tc) {

        return mDatamap.get(key, tc);
    }

    public static Object get(String key) {

        return mDatamap.get(key);
    }

    public static <T> void set(DataKey<T> key, T value) {
        mDatamap.set(key, value);
    }

    public static void set(String key, Object value) {
        mDatamap.set(key, value);
    }

    public static <T> void del(String key) {
        mDatamap.del(key);
    }

    public static void setup(DataMap reStoredData) {

        // Swaps in the whole map; entries set earlier stay in the old one.
        mDatamap = reStoredData;
    }
}
