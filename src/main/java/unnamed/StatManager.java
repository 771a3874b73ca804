/*
 * Process-wide holder of the statistics settings: context, debug switch, channel, app id and two
 * numeric ids. init stores them and calls start, which starts the alarm scheduler, sets up the
 * statistics client and registers the auto checker.
 */
package unnamed;

import android.content.Context;

import com.zeroteam.analytic.DeviceUtils;

public class StatManager {
   private static StatManager instance = null;
   private Context context;
   private boolean debug = false;
   private String appId = "200";
   private String channel = "89";
   private int logId = 411;
   private int funId = 413;
   private AutoChecker autoChecker = null;

   private StatManager() {
   }

   public static synchronized StatManager getInstance() {
      if(instance == null) {
         instance = new StatManager();
      }

      return instance;
   }

   /**
    * Must run before getContext or start is used, since the context stays null until then.
    */
   public void init(Context context, boolean debug, String channel, int logId, int funId) {
      this.context = context;
      this.debug = debug;
      this.channel = channel;
      this.logId = logId;
      this.funId = funId;
      this.start();
   }

   /**
    * Starting the scheduler first lets the checker's schedule call arm its alarm at once; the
    * checker is created once, but each call registers a new connectivity receiver.
    */
   public void start() {
      AlarmScheduler.getInstance(this.context).start();
      StatisticsClient client = StatisticsClient.init(this.context, this.context.getPackageName(), cn.m15.connectme.MyApplication.getVersionName(this.context), DeviceUtils.getDeviceId(this.context), "");
      if(this.debug) {
         client.setDebug(true);
      }

      if(this.autoChecker == null) {
         this.autoChecker = new AutoChecker(this.context);
      }

      this.autoChecker.register();
   }

   public Context getContext() {
      return this.context;
   }

   public boolean isDebug() {
      return this.debug;
   }

   public String getChannel() {
      return this.channel;
   }

   public String getAppId() {
      return this.appId;
   }

   public int getLogId() {
      return this.logId;
   }

   public int getFunId() {
      return this.funId;
   }
}
