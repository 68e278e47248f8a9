/*
 * Wraps an event type; its params go into one static SparseArray shared by all instances, keyed by
 * type, so a newer event of a type replaces older params.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.PrivacyFilter.event;

import android.util.SparseArray;

public class WifiEvent {

    private static final int INDEX = 8000;
    public static final int notifySendNotification = INDEX + 1;
    public static final int notifyCancelNotification = INDEX + 2;

    // store the params for the event
    private static SparseArray<Object> sObjectArray = new SparseArray<>();
    private int eventType;

    public WifiEvent(int type, Object params) {
        eventType = type;
        sObjectArray.put(type, params);
    }

    public int getType() {
        return eventType;
    }

    public Object getTypeValue(int type) {
        // Returns Boolean false, not null, when nothing is stored for the type.
        return sObjectArray.get(type, false);
    }
}
