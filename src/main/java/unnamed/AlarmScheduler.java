/*
 * Keeps one alarm per action string and arms it through AlarmManager as a broadcast that
 * AlarmReceiver handles. schedule registers the receiver for the action and records an entry, but
 * alarms are armed only after start has run; start arms every entry recorded before it. Both maps
 * are keyed by action and shared with AlarmReceiver under lock.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Iterator;

public final class AlarmScheduler {
   private static AlarmScheduler instance;
   private Context context;
   private boolean started;
   private AlarmReceiver alarmReceiver;
   Object lock;
   private AlarmManager alarmManager;
   final HashMap pendingIntents = new HashMap(2);
   final HashMap entries = new HashMap(2);

   public AlarmScheduler(Context context) {
      this.context = context;
      this.started = false;
      this.lock = new Object();
      this.alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
      this.alarmReceiver = new AlarmReceiver(this);
   }

   public static synchronized AlarmScheduler getInstance(Context context) {
      if(instance == null) {
         instance = new AlarmScheduler(context);
      }

      return instance;
   }

   public void start() {
      if(!this.started) {
         this.started = true;
         // started is already true here, so later schedule calls arm their alarms directly even
         // though nothing was pending.
         if(this.entries.isEmpty()) {
            return;
         }

         synchronized(this.lock) {
            // arm the alarms that were scheduled before the start
            Iterator iterator = this.entries.keySet().iterator();

            while(true) {
               if(!iterator.hasNext()) {
                  return;
               }

               String action = (String)iterator.next();
               AlarmEntry entry = (AlarmEntry)this.entries.get(action);
               this.setAlarm(entry.action, entry.delayMillis, entry.task);
            }
         }
      }
   }

   public void schedule(String action, long delayMillis, Runnable task) {
      IntentFilter filter = new IntentFilter();
      filter.addAction(action);
      this.context.registerReceiver(this.alarmReceiver, filter);
      AlarmEntry entry = new AlarmEntry(this);
      entry.action = action;
      entry.delayMillis = delayMillis;
      entry.task = task;
      synchronized(this.lock) {
         // A repeated action replaces the earlier entry, so only the newest task and delay are
         // kept.
         this.entries.put(action, entry);
      }

      if(this.started) {
         this.setAlarm(action, delayMillis, task);
      }

   }

   public void setAlarm(String action, long delayMillis, Runnable task) {
      try {
         // Example: a delay of 15000 at wall time T fires at T+15000.
         long triggerAt = System.currentTimeMillis() + delayMillis;
         Intent intent = new Intent(action);
         // Request code 0 and an Intent with the same action give an equal PendingIntent for a
         // repeated action, so the new set replaces that action's earlier alarm.
         PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, 0);
         // RTC: wall-clock time, and the alarm does not wake the device.
         this.alarmManager.set(AlarmManager.RTC, triggerAt, pendingIntent);
         synchronized(this.lock) {
            this.pendingIntents.put(action, pendingIntent);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
