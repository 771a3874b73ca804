package unnamed;

import org.json.JSONObject;

/**
 * Stand-in for the online-config SDK's answer to an update request.
 */
public class UpdateResponse {
   public boolean success;
   public int policy;
   public int interval;
   public JSONObject config;
}
