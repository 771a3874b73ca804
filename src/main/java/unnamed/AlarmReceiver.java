/*
 * Runs a fired alarm's task on a new thread named after its action, then drops that action from
 * both scheduler maps under the scheduler's lock.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AlarmReceiver extends BroadcastReceiver {
   final AlarmScheduler scheduler;

   AlarmReceiver(AlarmScheduler scheduler) {
      this.scheduler = scheduler;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      try {
         synchronized(this.scheduler.lock) {
            this.scheduler.pendingIntents.remove(action);
            AlarmEntry entry = (AlarmEntry)this.scheduler.entries.get(action);
            if(entry != null) {
               Thread thread = new Thread(entry.task);
               thread.setName(action);
               thread.start();
               // The entry is removed once its thread starts, so each schedule call runs its task
               // at most once; a repeat broadcast finds no entry and does nothing.
               this.scheduler.entries.remove(action);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
