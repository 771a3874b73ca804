/*
 * Builds and sends statistics records: fields are joined with "||" and passed to the statistics
 * client when uploads are enabled.
 */
package unnamed;

import android.util.Log;

public class StatUtils {
   public static boolean enabled = true;

   public static String joinFields(int id, String first, String second, String third, String fourth, String fifth, String sixth, String seventh, String eighth) {
      StringBuffer buffer = new StringBuffer();
      // Example: joinFields(7, "a", "b", ...) starts "7||a||b"; a null argument appends as "null".
      return buffer.append(id).append("||").append(first).append("||").append(second).append("||").append(third).append("||").append(fourth).append("||").append(fifth).append("||").append(sixth).append("||").append(seventh).append("||").append(eighth).toString();
   }

   public static void upload(int logId, int funId, String data) {
      StatManager manager = StatManager.getInstance();
      if(manager.isDebug()) {
         Log.i("StatisticsTools", "upload data: logId-->" + logId + " funid-->" + funId + " buffer-->" + data);
      }

      if(enabled) {
         StatisticsClient.getInstance(manager.getContext()).upload(logId, funId, data);
      }

   }

   public static void report(String target, String operation, String position, String extra) {
      int id = StatManager.getInstance().getLogId();
      // The configured log id serves as both the function id and the first field, with 101 as the
      // log id and the fourth field fixed at "1".
      upload(101, id, joinFields(id, target, operation, "1", "", position, "", "", extra));
   }
}
