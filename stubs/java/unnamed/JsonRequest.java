package unnamed;

import org.json.JSONObject;

/**
 * Stand-in for the online-config SDK's request: a JSON body for a URL.
 */
public abstract class JsonRequest {
   protected String url;

   public JsonRequest(String url) {
      this.url = url;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   public String getUrl() {
      return this.url;
   }

   public abstract JSONObject toJson();
}
