// Stand-in for React Native's ViewManager: the React Native runtime can't run on a JVM.
package com.facebook.react.uimanager;

/** A native view type for the script UI; none exist here, it only types ReactPackage.createViewManagers. */
public abstract class ViewManager {
}
