/*
 * Renames one icon in the stored icon list and saves the list. The list comes from the "icons"
 * JSON string in the "GoWeb" SharedPreferences, or from IconsHandler.defaultIcons when nothing is
 * stored yet. The entry whose index field equals the index parameter is renamed only if its
 * icon_type is 0. On success the list is written back and returned under icon with code 0;
 * otherwise code 1 carries the message for the chosen error key.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RenameIconAction extends ActionBase {
    @Override
    public HttpResponse handle(Context context, ActionRequest ar, Map files) {
        Map result = new HashMap();
        SharedPreferences prefs = context.getSharedPreferences("GoWeb", Context.MODE_PRIVATE);
        String iconsJson = prefs.getString("icons", null);
        JsonArray rootObj = null;
        ArrayList iconsList = null;
        // 若本地尚未存储图标列表，则取默认图标列表
        if (iconsJson == null) {
            rootObj = JsonUtil.parseArray(JsonUtil.toJson(IconsHandler.defaultIcons(context)));
            iconsList = new ArrayList(rootObj);
        } else {
            rootObj = JsonUtil.parseArray(iconsJson);
            iconsList = new ArrayList(rootObj);
        }
        // Stays "rename_failed" when no entry has the requested index.
        String errorMsg = "rename_failed";
        boolean success = false;
        Map parms = ar.getParams();
        if (parms != null) {
            String name = (String) parms.get("name");
            String indexStr = (String) parms.get("index");
            // If either parameter is absent the result is params_missing; a null params map leaves
            // the default rename_failed.
            if (name == null || indexStr == null) {
                errorMsg = "params_missing";
                success = false;
            } else {
                // 找到元素，修改名称，并保存
                int index = Integer.parseInt(indexStr);
                for (int i = 0; i < iconsList.size(); i++) {
                    Map iconJson = JsonUtil.fromJson((JsonObject) iconsList.get(i), Map.class);
                    int iIndex = (Integer) iconJson.get("index");
                    if (iIndex == index) {
                        int iconType = (Integer) iconJson.get("icon_type");
                        if (iconType == 0) {
                            iconJson.put("name", name);
                            success = true;
                            break;
                        } else {
                            errorMsg = "rename_icon_failed";
                            success = false;
                            break;
                        }
                    }
                }
            }
        }
        if (success) {
            String json = JsonUtil.toJson(iconsList);
            // commit() writes the preference synchronously before the response is built.
            prefs.edit().putString("icons", json).commit();
            result.put("code", 0);
            result.put("icon", iconsList);
        } else {
            result.put("code", 1);
            result.put("msg", Messages.get(errorMsg));
        }
        return jsonResponse(JsonUtil.toJson(result));
    }
}
