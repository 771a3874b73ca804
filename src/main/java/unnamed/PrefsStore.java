/*
 * Wraps a named SharedPreferences file opened in multi-process mode, with synchronized getters and
 * setters; each write commits synchronously.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PrefsStore {
   private SharedPreferences prefs;

   public PrefsStore(Context context, String name) {
      this.prefs = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
   }

   public synchronized long getLong(String key, Long... defaults) {
      // With no default given a missing key reads as -1; AutoChecker passes 0, so a missing time
      // reads as 0.
      return defaults.length > 0?this.prefs.getLong(key, defaults[0]):this.prefs.getLong(key, -1L);
   }

   public synchronized Boolean getBoolean(String key, Boolean... defaults) {
      // With no default given a missing key reads as false.
      return defaults.length > 0?this.prefs.getBoolean(key, defaults[0]):this.prefs.getBoolean(key, false);
   }

   public synchronized void putLong(String key, long value) {
      try {
         // commit writes synchronously. Failures here are logged, while putBoolean lets them
         // propagate.
         this.prefs.edit().putLong(key, value).commit();
      } catch (Exception e) {
         Log.e("tell coder", e.getMessage());
      }

   }

   public synchronized void putBoolean(String key, Boolean value) {
      this.prefs.edit().putBoolean(key, value).commit();
   }
}
