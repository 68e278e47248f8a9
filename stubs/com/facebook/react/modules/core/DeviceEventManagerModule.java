// Stand-in for React Native's DeviceEventManagerModule: the React Native runtime can't run on a JVM.
package com.facebook.react.modules.core;

/** Holds the emitter type; ReactContext.getJSModule hands out one that feeds ReactContext.eventSink. */
public final class DeviceEventManagerModule {
  private DeviceEventManagerModule() {
  }

  /** Sends an event to the script side. */
  public interface RCTDeviceEventEmitter {
    void emit(String eventName, Object data);
  }
}
