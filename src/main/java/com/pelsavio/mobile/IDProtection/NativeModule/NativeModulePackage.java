/*
 * Supplies six native modules, all built on the same ReactApplicationContext, and no view
 * managers. MainApplication's host lists this as its only package.
 */
package com.pelsavio.mobile.IDProtection.NativeModule;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.pelsavio.mobile.IDProtection.NativeModule.LocalNotification.LocalNotificationModule;
import com.pelsavio.mobile.IDProtection.NativeModule.PrivacyFilter.PrivacyFilterModule;
import com.pelsavio.mobile.IDProtection.NativeModule.autofill.AutofillModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app's native modules with the React Native host.
 */
public class NativeModulePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call makes new module instances and caches none of them, so every context gets its
        // own set.
        return Arrays.asList(
                new NativeContextModule(reactContext),
                new LogModule(reactContext),
                new SecureDataModule(reactContext),
                new LocalNotificationModule(reactContext),
                new PrivacyFilterModule(reactContext),
                new AutofillModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No native UI components are exposed; JS reaches this package only through the modules
        // above.
        return Collections.emptyList();
    }
}
