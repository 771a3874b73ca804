/*
 * Request that returns a JSON object built beforehand and the URL held by its base class, which
 * UpdateTask sets for each server.
 */
package unnamed;

import org.json.JSONObject;

public class UpdateParams extends JsonRequest {
   final UpdateManager owner;
   private JSONObject json = null;

   public UpdateParams(UpdateManager owner, JSONObject json) {
      super(null);
      this.owner = owner;
      this.json = json;
   }

   @Override
   public JSONObject toJson() {
      return this.json;
   }

   @Override
   public String getUrl() {
      return this.url;
   }
}
