/*
 * Replacement for androidx.core's ActivityCompat (served only as an AAR, which Maven cannot put on
 * the compile class path): the one method the project calls, done through the framework.
 */
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
  public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
    activity.requestPermissions(permissions, requestCode);
  }
}
