package unnamed;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the online-config SDK's manager (its servers can't be had): it builds the update
 * request from the app's package and keeps the config an update brings.
 */
public class UpdateManager {
   public interface Listener {
      void onConfigUpdate(int policy, int interval);
   }

   public Listener listener;
   /** The config applied by the last update, or null. */
   public JSONObject config;

   public JSONObject buildRequest(Context context) {
      JSONObject json = new JSONObject();
      try {
         json.put("package", context.getPackageName());
      } catch (JSONException e) {
      }
      return json;
   }

   public void saveConfig(Context context, UpdateResponse response) {
      context.getSharedPreferences("online_config", Context.MODE_PRIVATE).edit().putString("config", String.valueOf(response.config)).commit();
   }

   public void applyConfig(Context context, UpdateResponse response) {
      this.config = response.config;
   }

   /** Null when no server answered or the answer failed. */
   public void notifyResult(JSONObject config) {
      Log.d("UpdateManager", "update result: " + config);
   }
}
