package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts a phone call to the number in the "tel" parameter. It answers code 0 when an activity
 * handled it and code 1 when none can, or gives the missing-parameter response when the number is
 * empty.
 */
public class CallDialAction extends ActionBase {
    @Override
    public HttpResponse handle(Context context, ActionRequest request,
            Map files) {
        HashMap resultMap = new HashMap();
        String number = (String) request.getParams().get("tel");
        if (!TextUtils.isEmpty(number)) {

            Uri uri = Uri.parse("tel:" + number);
            Intent intent = new Intent(Intent.ACTION_CALL, uri);
            // The context here need not be an activity, so the call screen must start in a new
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Checking for a handler first keeps startActivity from throwing
            // ActivityNotFoundException when no app answers ACTION_CALL.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                resultMap.put("code", 0);
                StatUtils.report("","con_call_suc", "", "");
            } else {
                resultMap.put("code", 1);
                resultMap.put("msg", "no activity");
            }
            return jsonResponse(JsonUtil.toJson(resultMap));
        }else{
            return missingParamsResponse();
        }
    }
}
