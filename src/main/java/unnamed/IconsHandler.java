/*
 * Answers the icons request with the stored icon list, or builds the default desktop of module
 * icons when nothing has been stored yet.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The desktop's icons: the list that IconCreateAction, MoveIconHandler and RenameIconAction keep in
 * the "GoWeb" setting "icons", or the first list while none is stored.
 */
public class IconsHandler extends ActionBase {

    /** The modules (of ModuleStats' names) that the desktop shows at first */
    private static final String[] DESKTOP_MODULES = { "app", "music", "file", "photo", "video",
            "ringtone", "contact", "calllog", "sms", "screen_shot", "camera" };

    /**
     * The first icon list: one module icon (icon_type 1, key the module) per module, with indexes
     * 1 and up. Icon type 0 is a folder, whose icons are its sub_icons.
     */
    public static List defaultIcons(Context context) {
        // E.g. "app" gets index 1, and "camera", the last, gets index 11.
        List icons = new ArrayList();
        for (int i = 0; i < DESKTOP_MODULES.length; i++) {
            Map icon = new HashMap();
            icon.put("index", i + 1);
            icon.put("name", DESKTOP_MODULES[i]);
            icon.put("icon_type", 1);
            icon.put("key", DESKTOP_MODULES[i]);
            icons.add(icon);
        }
        return icons;
    }

    @Override
    public HttpResponse handle(Context context, ActionRequest request, Map args) {
        // The stored value must be the text of a JSON array; parseArray fails on anything else.
        String iconsJson = context.getSharedPreferences("GoWeb", Context.MODE_PRIVATE)
                .getString("icons", null);
        Map result = new HashMap();
        // Reply shape is {"code":0,"icon":[...]}; code is always 0, even for the default list.
        result.put("code", 0);
        // The defaults are rebuilt on every request and never saved, so the preference stays empty
        // until another action writes it.
        result.put("icon", iconsJson == null ? defaultIcons(context) : JsonUtil.parseArray(iconsJson));
        return jsonResponse(JsonUtil.toJson(result));
    }
}
