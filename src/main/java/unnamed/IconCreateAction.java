/*
 * Appends a user-defined icon to the icon list stored as JSON under "icons" in a private
 * preferences file. When nothing is stored yet, the list starts from IconsHandler.defaultIcons, so
 * the first saved list holds the defaults plus the new icon. Each icon gets an index from
 * MyApplication's nextIconIndex, and that index is returned to the caller.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m15.connectme.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IconCreateAction extends ActionBase {
    @Override
    public HttpResponse handle(Context context, ActionRequest request,
            Map files) {
        HashMap resultMap = new HashMap();
        SharedPreferences preferences = context
                .getSharedPreferences("GoWeb", Context.MODE_PRIVATE);
        String iconsJson = preferences.getString("icons", null);
        JsonArray iconsArray;
        ArrayList iconsList;

        if (iconsJson == null) {
            List defaultIcons = IconsHandler.defaultIcons(context);
            String defaultJson = JsonUtil.toJson(defaultIcons);
            iconsArray = JsonUtil.parseArray(defaultJson);
            // The parsed array is copied into a plain list; the new icon is added to it, and the
            // whole list is written back.
            iconsList = new ArrayList(iconsArray);
        } else {
            iconsArray = JsonUtil.parseArray(iconsJson);
            iconsList = new ArrayList(iconsArray);
        }

        Map params = request.getParams();
        // With no parameter map the response is an empty JSON object, with no code at all.
        if (params != null) {
            String name = (String) params.get("name");
            String iconType = (String) params.get("icon_type");
            String key = (String) params.get("key");
            String data = (String) params.get("data");
            try {
                // name and icon_type are required. key and data may be null and are stored as
                // such.
                if ((name != null) && (iconType != null)) {
                    // A non-numeric icon_type throws here and lands in the catch as
                    // create_icon_failed, before any index is taken.
                    int typeValue = Integer.parseInt(iconType);
                    Map icon = new HashMap();
                    int index = MyApplication.getInstance().nextIconIndex();
                    icon.put("index", index);
                    icon.put("name", name);
                    icon.put("icon_type", typeValue);
                    icon.put("key", key);
                    icon.put("data", data);
                    iconsList.add(icon);
                    String iconListString = JsonUtil.toJson(iconsList);
                    // The whole list, defaults included, is rewritten; commit blocks until the
                    // write finishes.
                    preferences.edit().putString("icons", iconListString)
                            .commit();

                    resultMap.put("code", 0);
                    resultMap.put("index", index);
                } else {
                    resultMap.put("code", 1);
                    resultMap.put("msg", Messages.get("params_missing"));
                }
            } catch (Exception e) {
                resultMap.put("code", 1);
                resultMap.put("msg", Messages.get("create_icon_failed"));
            }
        }
        return jsonResponse(JsonUtil.toJson(resultMap));
    }
}
