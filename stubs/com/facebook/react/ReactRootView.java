// Stand-in for React Native's ReactRootView: the React Native runtime can't run on a JVM.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

/** The view the script's UI would fill; here it stays an empty frame. */
public class ReactRootView extends FrameLayout {
  public ReactRootView(Context context) {
    super(context);
  }
}
