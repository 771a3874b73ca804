/*
 * Uploads basic device info through the statistics client with the current channel, app version
 * and a device info string framed by "||" separators.
 */
package unnamed;

import com.zeroteam.analytic.DeviceUtils;

class UploadTask implements Runnable {
   final AutoChecker owner;

   UploadTask(AutoChecker owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      String version = cn.m15.connectme.MyApplication.getVersionName(this.owner.context);
      StatisticsClient.getInstance(this.owner.context).uploadBasicInfo(StatManager.getInstance().getChannel(), version, false, false, "", false, "||" + DeviceUtils.getDeviceInfo(this.owner.context) + "||||-1");
   }
}
