/*
 * Uploads basic device info at most once per 8 hours across restarts, using the last-check time
 * saved in the "autocheck" preferences. register listens for connectivity changes and schedules
 * the first check 15 seconds later. Each check either uploads and records the time, or waits out
 * the rest of the interval, then reschedules itself under the same action.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;

public class AutoChecker {
   private ConnectivityReceiver receiver;
   private Runnable checkTask = new AutoCheckTask(this);
   Context context;

   public AutoChecker(Context context) {
      this.context = context;
   }

   private void saveCheckTime(long time) {
      PrefsStore store = new PrefsStore(this.context, "autocheck");
      if(store != null) {
         store.putLong("check_time", time);
      }

   }

   void saveCheckFlag(boolean pending) {
      PrefsStore store = new PrefsStore(this.context, "autocheck");
      if(store != null) {
         store.putBoolean("check", pending);
      }

   }

   private long getCheckTime() {
      PrefsStore store = new PrefsStore(this.context, "autocheck");
      return store != null?store.getLong("check_time", 0L):0L;
   }

   public boolean isChecked() {
      PrefsStore store = new PrefsStore(this.context, "autocheck");
      return store != null?store.getBoolean("check", false):false;
   }

   public void register() {
      this.receiver = new ConnectivityReceiver(this);
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
      this.context.registerReceiver(this.receiver, filter);
      AlarmScheduler.getInstance(this.context).schedule("action_auto_check_base_statistics", 15000L, this.checkTask);
   }

   protected void scheduleCheck() {
      long now = System.currentTimeMillis();
      long lastCheck = this.getCheckTime();
      // checks run at most every 8 hours
      long delay = 28800000L;
      // Example: a check 3 hours ago gives a 5-hour delay and no upload; a missing (0), 8-hour-old
      // or future time uploads now and waits the full 8 hours.
      if(lastCheck != 0L && now - lastCheck < 28800000L && now - lastCheck > 0L) {
         delay -= now - lastCheck;
      } else {
         this.startCheck();
         this.saveCheckTime(now);
      }

      AlarmScheduler.getInstance(this.context).schedule("action_auto_check_base_statistics", delay, this.checkTask);
   }

   public void startCheck() {
      if(StatUtils.enabled) {
         (new Thread(new UploadTask(this))).start();
      }

   }
}
