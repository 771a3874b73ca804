/*
 * Reports a usage statistic for one named client module through StatUtils and answers code 0
 * whenever a module name is given. Known names map to 1-based numeric codes, built on the first
 * call and kept in a static map shared by all instances; unknown names send no report but still
 * get code 0.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ModuleStats extends ActionBase {
    private static final String[] MODULE_NAMES = new String[] {
            "app", "music", "file", "photo", "video", "ringtone", "contact",
            "frequent_contact", "screen_shot", "camera", "calllog", "sms",
            "desktop_dir", "desktop_dir_link", "desktop_contact", "desktop_web",
            "search", "device_detail", "clipboard", "url" };
    
    private static HashMap MODULE_CODES = null;
    @Override
    public HttpResponse handle(Context context, ActionRequest request, Map args) {
        // Codes follow MODULE_NAMES order starting at 1, so "app" is 1, "contact" is 7 and "url"
        // is 20; reordering the array changes every reported code.
        if (MODULE_CODES == null) {
            MODULE_CODES = new HashMap();
            int i = 1;
            for (String module : MODULE_NAMES) {
                MODULE_CODES.put(module, i);
                i = i + 1;
            }
        }
        
        Map<String, String> params = null;
        Map<String, Object> object = new HashMap<String, Object>();
        HttpResponse response;
        params = request.getParams();
        String module = params.get("module");
        if (TextUtils.isEmpty(module)) {
            response = errorResponse();
        } else {
            
            if (MODULE_CODES.get(module) != null) {
                String moduleCode = String.valueOf(MODULE_CODES.get(module));
                
                // With start and end, two events are sent: a click stamped with start and a
                // success stamped with end carrying end - start, so start 1000 and end 1450 report
                // 450.
                if (params.get("start") != null) {
                    int start = Integer.parseInt(params.get("start"));
                    int end = Integer.parseInt(params.get("end"));
                    StatUtils.report(String.valueOf(start),
                            "con_modu_cli", moduleCode, "");
                    StatUtils.report(String.valueOf(end),
                            "con_modu_suc"
                            , moduleCode, String.valueOf(end - start));
                } else {
                    // Without start only the click event is sent, with an empty stamp.
                    StatUtils.report("", "con_modu_cli", moduleCode, "");
                }
            }
            object.put("code", 0);
            response = jsonResponse(JsonUtil.toJson(object));
        }
        
        return response;
    }

}
