/*
 * On a connectivity change, if the network is up and a check was left pending, runs the owner's
 * check scheduling and clears the flag.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zeroteam.analytic.DeviceUtils;

class ConnectivityReceiver extends BroadcastReceiver {
   final AutoChecker owner;

   ConnectivityReceiver(AutoChecker owner) {
      this.owner = owner;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      if(intent != null) {
         String action = intent.getAction();

         try {
            if(action.equals("android.net.conn.CONNECTIVITY_CHANGE") && DeviceUtils.isNetworkConnected(this.owner.context) && this.owner.isChecked()) {
               this.owner.scheduleCheck();
               // Cleared only after scheduleCheck returns; an exception there leaves the flag set
               // for the next change.
               this.owner.saveCheckFlag(false);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
}
