/*
 * An integer-typed EventBus message; MainActivity acts only on requestTurnOnLocation, starting its
 * location permission chain.
 */
package com.pelsavio.mobile.IDProtection;

public class MainActivityEvent {
    public static final int requestTurnOnLocation = 1;
    private int eventType;

    public MainActivityEvent(int type) {
        this.eventType = type;
    }

    public int getType() {
        return eventType;
    }
}
