/*
 * Opens a caller-supplied url with an ACTION_VIEW intent and always replies code 0. When the
 * com.android.vending package is installed, the intent is pinned to its AssetBrowserActivity. If
 * that activity cannot be started, a plain ACTION_VIEW intent for the same uri is sent instead, so
 * the system picks the handler.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class OpenStoreAction extends ActionBase {
    @Override
    public HttpResponse handle(Context context, ActionRequest ar, Map files) {
        Map result = new HashMap();
        Map parms = ar.getParams();
        String url = (String) parms.get("url");
        Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK; the fallback intent sets it too.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean isGpExist = true;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (packageInfo == null) {
                isGpExist = false;
            }
            if (isGpExist) {
                intent.setClassName("com.android.vending",
                        "com.android.vending.AssetBrowserActivity");
            }
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        result.put("code", 0);
        return jsonResponse(JsonUtil.toJson(result));
    }
}
