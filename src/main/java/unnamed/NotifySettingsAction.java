/*
 * Saves the desktopnotify and notifySound parameters to the private preferences file under
 * "notify" and "sound". It answers code 0 only when both writes succeed.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class NotifySettingsAction extends ActionBase {
    @Override
    public HttpResponse handle(Context context, ActionRequest request,
            Map files) {
        Map params = request.getParams();
        String desktopnotify = (String) params.get("desktopnotify");
        String sound = (String) params.get("notifySound");

        SharedPreferences preferences = context
                .getSharedPreferences("GoWeb", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The same editor is committed twice, and the second commit adds notify. A missing
        // parameter is stored as null, which removes that key.
        boolean save1 = editor.putString("sound", sound).commit();
        boolean save2 = editor.putString("notify", desktopnotify).commit();
        Map resultMap = new HashMap();
        if (save1 && save2) {
            resultMap.put("code", 0);
        } else {
            resultMap.put("code", 1);
        }

        return jsonResponse(JsonUtil.toJson(resultMap));
    }
}
