/*
 * Carries an integer event type through EventBus. Payloads live in one static SparseArray keyed by
 * type, so a new event replaces the earlier payload of that type for every instance, and
 * getTypeValue returns false when none is stored.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.autofill.event;

import android.util.SparseArray;

public class AutofillEvent {

    private int eventType = 0;
    private static final int INDEX = 7000;

    private static SparseArray<Object> sObjectArray = new SparseArray<Object>();

    public AutofillEvent(int eveType, Object object) {
        eventType = eveType;
        sObjectArray.put(eveType, object);
    }

    public int getType() {
        return eventType;
    }

    public Object getTypeValue(int eveType) {
        return sObjectArray.get(eveType, false);
    }

    public static final int notifyCloseButtonTapped = INDEX + 1;
    public static final int notifyCredentialTapped = INDEX + 2;

}
