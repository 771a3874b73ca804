package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * Stand-in for the session analytics agent SDK (its servers can't be had). It follows the shown
 * page and its time on screen in memory and logs them instead of sending them.
 */
public final class StatsAgent {
   private static boolean debug;
   private static String page;
   private static long resumedAt;

   public static void setConnectExceptionDebug(boolean on) {
      debug = on;
   }

   public static void initialize(Context context) {
      if(debug) {
         Log.d("StatsAgent", "initialize " + context.getPackageName());
      }
   }

   public static synchronized void activityResume(Context context) {
      page = context.getClass().getSimpleName();
      resumedAt = SystemClock.elapsedRealtime();
   }

   public static synchronized void activityPause(Context context) {
      if(debug && page != null) {
         Log.d("StatsAgent", page + " shown " + (SystemClock.elapsedRealtime() - resumedAt) + " ms");
      }
      page = null;
   }

   /** Ends the session when the process is about to go. */
   public static synchronized void onKillProcess() {
      page = null;
   }
}
