package unnamed;

import android.util.Log;

/**
 * Stand-in for the online-config SDK's logger.
 */
public class LogHelper {
   public static void warn(String tag, String message, Throwable error) {
      Log.w(tag, message, error);
   }
}
