/*
 * Fetches an update config: builds the request from the owner, sends it to each server in turn
 * until one returns a response, then on success notifies the listener, saves and applies the
 * config and reports it. A missing or unsuccessful response, or an exception, reports null.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

public class UpdateTask extends RequestClient implements Runnable {
   final UpdateManager owner;
   Context context = null;

   public UpdateTask(UpdateManager owner, Context context) {
      this.owner = owner;
      this.context = context.getApplicationContext();
   }

   private void requestUpdate() {
      JSONObject json = this.owner.buildRequest(this.context);
      UpdateParams params = new UpdateParams(this.owner, json);
      UpdateResponse response = null;
      String[] urls = ServerConfig.updateUrls;

      // try each server until one answers
      for(int i = 0; i < urls.length; ++i) {
         params.setUrl(urls[i]);
         response = (UpdateResponse)execute(params, UpdateResponse.class);
         if(response != null) {
            break;
         }
      }

      if(response == null) {
         this.owner.notifyResult(null);
      } else if(response.success) {
         if(this.owner.listener != null) {
            this.owner.listener.onConfigUpdate(response.policy, response.interval);
         }

         // Saved before being applied, and notifyResult comes last, so the result callback sees
         // the config already applied.
         this.owner.saveConfig(this.context, response);
         this.owner.applyConfig(this.context, response);
         this.owner.notifyResult(response.config);
      } else {
         this.owner.notifyResult(null);
      }

   }

   @Override
   public boolean isEncrypted() {
      return false;
   }

   @Override
   public void run() {
      try {
         this.requestUpdate();
      } catch (Exception e) {
         // Exceptions from the request or from saving and applying also end in a null result.
         this.owner.notifyResult(null);
         LogHelper.warn("MobclickAgent", "reques update error", e);
      }

   }
}
