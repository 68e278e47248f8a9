// Stand-in for React Native's bridge type Promise: the React Native runtime can't run on a JVM.
package com.facebook.react.bridge;

/** The script side's pending result; whoever plays the script side implements it. */
public interface Promise {
  void resolve(Object value);

  void reject(String code, String message);

  void reject(String code, Throwable throwable);

  void reject(String code, String message, Throwable throwable);

  void reject(Throwable throwable);
}
