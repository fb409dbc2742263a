/*
 * Replacement for androidx.core's ContextCompat (served only as an AAR, which Maven cannot put on
 * the compile class path): the one method the project calls, done through the framework.
 */
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
  public static int checkSelfPermission(Context context, String permission) {
    return context.checkPermission(permission, Process.myPid(), Process.myUid());
  }
}
