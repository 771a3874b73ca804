/*
 * Stores the language parameter under "language" in the private preferences file and answers code
 * 0. When the parameter is missing it answers code 1 without writing. The value is not checked
 * against any list.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class LanguageAction extends ActionBase {

    @Override
    public HttpResponse handle(Context context, ActionRequest request,
            Map files) {
        Map params = request.getParams();
        Map resultMap = new HashMap();
        String language = (String) params.get("language");
        if(language == null){
            resultMap.put("code", 1);
        }else{
            SharedPreferences preferences = context
                    .getSharedPreferences("GoWeb", Context.MODE_PRIVATE);
            preferences.edit().putString("language", language).commit();
            resultMap.put("code", 0);
        }
        return jsonResponse(JsonUtil.toJson(resultMap));
    }
}
