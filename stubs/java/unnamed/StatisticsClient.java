package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the statistics SDK's upload client (its collection server can't be had). It keeps
 * what it is given instead of sending it: each report becomes a line in {@link #records} and is
 * appended to statistics.txt in the app's files directory.
 */
public class StatisticsClient {
   /** Lines kept in this process, oldest first: "init ...", "upload logId funId data", "basic ...". */
   public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());
   private static StatisticsClient instance;
   private final Context context;
   private boolean debug;

   private StatisticsClient(Context context) {
      this.context = context;
   }

   public static synchronized StatisticsClient init(Context context, String packageName, String version, String deviceId, String extra) {
      instance = new StatisticsClient(context);
      instance.keep("init " + packageName + "||" + version + "||" + deviceId + "||" + extra);
      return instance;
   }

   public static synchronized StatisticsClient getInstance(Context context) {
      return instance != null ? instance : init(context, context.getPackageName(), "", "", "");
   }

   public void setDebug(boolean debug) {
      this.debug = debug;
   }

   public void upload(int logId, int funId, String data) {
      this.keep("upload " + logId + " " + funId + " " + data);
   }

   public void uploadBasicInfo(String channel, String version, boolean first, boolean update, String extra, boolean root, String deviceInfo) {
      this.keep("basic " + channel + "||" + version + "||" + first + "||" + update + "||" + extra + "||" + root + "||" + deviceInfo);
   }

   private synchronized void keep(String line) {
      records.add(line);
      if(this.debug) {
         Log.i("StatisticsClient", line);
      }

      try (FileWriter out = new FileWriter(new File(this.context.getFilesDir(), "statistics.txt"), true)) {
         out.write(line + "\n");
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
