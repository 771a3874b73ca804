/*
 * Record of one scheduled alarm: its action, delay and task to run.
 */
package unnamed;

class AlarmEntry {
   public String action;
   public long delayMillis;
   public Runnable task;
   final AlarmScheduler scheduler;

   AlarmEntry(AlarmScheduler scheduler) {
      this.scheduler = scheduler;
   }
}
