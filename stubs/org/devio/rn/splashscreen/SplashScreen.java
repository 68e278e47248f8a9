// Stand-in for react-native-splash-screen's SplashScreen: its library is not part of this build.
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import java.lang.ref.WeakReference;

/** Shows the app's layout launch_screen in a full-screen dialog until hide is called. */
public final class SplashScreen {
  private static final String TAG = "SplashScreen";
  private static WeakReference<Dialog> dialog = new WeakReference<>(null);

  private SplashScreen() {
  }

  public static void show(Activity activity) {
    activity.runOnUiThread(() -> {
      // The layout is found by name at run time, so lacking it only logs, where the real library
      // needs it at build.
      int layout = activity.getResources().getIdentifier("launch_screen", "layout", activity.getPackageName());
      if (layout == 0) {
        Log.w(TAG, "No layout launch_screen in " + activity.getPackageName() + ", nothing shown");
        return;
      }
      Dialog splash = new Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
      splash.setContentView(layout);
      splash.setCancelable(false);
      if (!activity.isFinishing()) {
        splash.show();
      }
      dialog = new WeakReference<>(splash);
    });
  }

  public static void hide(Activity activity) {
    activity.runOnUiThread(() -> {
      Dialog splash = dialog.get();
      if (splash != null && splash.isShowing()) {
        splash.dismiss();
      }
      dialog = new WeakReference<>(null);
    });
  }
}
