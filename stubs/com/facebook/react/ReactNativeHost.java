// Stand-in for React Native's ReactNativeHost: the React Native runtime can't run on a JVM.
package com.facebook.react;

import android.app.Application;

import java.util.List;

/** The app's React Native settings; the host runner takes the packages from it. */
public abstract class ReactNativeHost {
  private final Application application;

  public ReactNativeHost(Application application) {
    this.application = application;
  }

  protected final Application getApplication() {
    return application;
  }

  public abstract boolean getUseDeveloperSupport();

  protected abstract String getJSMainModuleName();

  protected abstract List<ReactPackage> getPackages();

  /** The packages, for a host runner (getPackages is protected, as apps override it). */
  public final List<ReactPackage> getReactPackages() {
    return getPackages();
  }
}
