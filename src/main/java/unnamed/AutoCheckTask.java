/*
 * Alarm task: with a network it runs the owner's check scheduling; without one it saves the flag
 * ConnectivityReceiver retries on.
 */
package unnamed;

import com.zeroteam.analytic.DeviceUtils;

class AutoCheckTask implements Runnable {
   final AutoChecker owner;

   AutoCheckTask(AutoChecker owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      if(DeviceUtils.isNetworkConnected(this.owner.context)) {
         this.owner.scheduleCheck();
      } else {
         // retry once the network comes back
         this.owner.saveCheckFlag(true);
      }
   }
}
