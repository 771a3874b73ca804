/*
 * Callback receiving a JSON object result.
 */
package unnamed;

import org.json.JSONObject;

public interface JsonCallback {
   void onResult(JSONObject json);
}
