/*
 * Deletes call log rows whose ids arrive pipe-separated in the "ids" parameter; for example
 * "12|15|x" deletes rows 12 and 15 and skips x. It answers code 0 once the list is processed,
 * without reporting how many rows were removed.
 */
package unnamed;

import android.content.Context;
import android.provider.CallLog;

import java.util.HashMap;
import java.util.Map;

public class CallLogDeleteAction extends ActionBase {

    @Override
    public HttpResponse handle(Context context, ActionRequest request,
            Map files) {
        HashMap resultMap = new HashMap();
        if ((request == null) || (request.getParams() == null)
                || (request.getParams().get("ids") == null)) {
            resultMap.put("code", 1);
            resultMap.put("msg", Messages.get("params_missing"));
            return jsonResponse(JsonUtil.toJson(resultMap));
        }
        String ids = (String) request.getParams().get("ids");
        // The pipe is escaped because split takes a regular expression, where a bare | would match
        // the empty string.
        String[] idArray = ids.split("\\|");
        for (int i = 0; i < idArray.length; i++) {
            long id;
            try {
                // Parsing to long keeps non-numeric pieces out of the delete; such pieces are
                // skipped silently.
                id = Long.parseLong(idArray[i]);
            } catch (NumberFormatException e) {
                continue;
            }
            context.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
                    CallLog.Calls._ID + "=?", new String[] { id + "" });
        }
        resultMap.put("code", 0);
        return jsonResponse(JsonUtil.toJson(resultMap));
    }
}
