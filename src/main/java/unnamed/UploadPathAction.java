/*
 * Saves upload_path to the app's default preferences rather than the named private file used by
 * the other settings actions. It answers code 0 when the commit succeeds and code 1 otherwise.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class UploadPathAction extends ActionBase {
    @Override
    public HttpResponse handle(Context context, ActionRequest request,
            Map files) {
        HashMap resultMap = new HashMap();
        Map params = request.getParams();
        String upload_path = (String) params.get("upload_path");
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // A missing parameter puts null, which removes the key.
        editor.putString("upload_path", upload_path);
        if (editor.commit()) {
            resultMap.put("code", 0);
        } else {
            resultMap.put("code", 1);
        }
        return jsonResponse(JsonUtil.toJson(resultMap));
    }
}
