/*
 * Starts the app process: it builds a React Native host that loads the "index" JS module with one
 * native package. In onCreate it records itself as a static singleton, gives the application
 * context to two Global registries, plants a file-logging Timber tree and calls
 * MyFirebase.getAnalytics.
 */
package com.pelsavio.mobile.IDProtection;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.pelsavio.mobile.IDProtection.NativeModule.NativeModulePackage;
import com.pelsavio.mobile.IDProtection.NativeModule.application.AppKeys;
import com.pelsavio.mobile.IDProtection.NativeModule.application.DataMap;
import com.pelsavio.mobile.IDProtection.NativeModule.application.Global;
import com.pelsavio.mobile.IDProtection.NativeModule.autofeedback.FileLoggingTree;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.MyFirebase;

import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class MainApplication extends Application implements ReactApplication {

  /**
   * Set in onCreate, so instance() returns null until the Application has been created.
   */
  private static MainApplication sInstance;

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      // Developer support is on only in debug builds.
      return BuildConfig.DEBUG;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // This is the only package listed, so every native module the JS side can reach comes from
      // NativeModulePackage.
      return Arrays.asList(new NativeModulePackage());
    }

    @Override
    protected String getJSMainModuleName() {
      return "index";
    }
  };

  public static MainApplication instance() {
    return sInstance;
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    sInstance = this;
    // Global.setup is called before Global.set, which then stores the application context under
    // AppKeys.KeyAppContext.
    Global.setup(new DataMap());
    Global.set(AppKeys.KeyAppContext, getApplicationContext());
    // A second, separately packaged Global also receives the application context.
    com.pelsavio.android.base.util.Global.setAppContext(getApplicationContext());
    // Timber log calls made after this point reach FileLoggingTree.
    Timber.plant(new FileLoggingTree(this));
    // The returned object is not kept here.
    MyFirebase.getAnalytics(this);
  }
}
