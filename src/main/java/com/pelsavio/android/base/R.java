package com.pelsavio.android.base;

/**
 * Hide this from doc
 * @hide
 */
public final class R {
  private R() {}

}
