/*
 * Uninstalls the packages named in the "path" parameter and reports whether the first one is gone.
 * Several package names are joined with "|"; each installed one starts
 * MainActivity.uninstallTracker and requests removal, then the handler blocks, polling the tracker
 * every 200 ms until it reports done.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import cn.m15.connectme.ui.activity.MainActivity;
import cn.m15.connectme.utils.PackageUtils;

import java.util.HashMap;
import java.util.Map;

public class FileDeleter extends ActionBase {
    @Override
    public HttpResponse handle(Context context, ActionRequest request, Map args) {
        Map<String, String> params = request.getParams();
        String path = params.get("path");
        if (TextUtils.isEmpty(path)) {
            return errorResponse();
        }
        String[] paths;
        if (path.indexOf("|") == -1) {
            paths = new String[]{path};
        } else {
            // The bar sits in a character class because a bare | is regex alternation; "a|b" gives
            // ["a", "b"], while "|" alone gives an empty array and so code 1.
            paths = path.split("[|]");
        }

        HashMap<String, Object> result = new HashMap<String, Object>();
        for (String p : paths) {
            if (PackageUtils.isInstalled(context, p)) {
                MainActivity.uninstallTracker.start(context);
                PackageUtils.uninstall(context, p);
            }
        }

        // Wait until the pending removals have been handled
        while (true) {
            // An interrupt ends the wait early instead of propagating; the result is then read
            // from whatever state the packages are in.
            if (MainActivity.uninstallTracker.isDone()) {
                break;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }

        // Only the first name decides the code: 1 if it is still installed, 0 if not, whatever
        // happened to the others.
        if (paths.length > 0) {
            if (PackageUtils.isInstalled(context, paths[0])) {
                result.put("code", 1);
            } else {
                result.put("code", 0);
            }
        } else {
            result.put("code", 1);
        }
        return jsonResponse(JsonUtil.toJson(result));
    }
}
