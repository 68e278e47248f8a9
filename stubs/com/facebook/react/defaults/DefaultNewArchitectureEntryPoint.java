// Stand-in for React Native's DefaultNewArchitectureEntryPoint: the React Native runtime can't run on a JVM.
package com.facebook.react.defaults;

/** The new architecture is never loaded here, so both flags are off. */
public final class DefaultNewArchitectureEntryPoint {
  private DefaultNewArchitectureEntryPoint() {
  }

  public static boolean getFabricEnabled() {
    return false;
  }

  public static boolean getConcurrentReactEnabled() {
    return false;
  }
}
