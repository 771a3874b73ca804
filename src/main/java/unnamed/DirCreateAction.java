/*
 * Creates one directory named dir_name inside path. Both parameters must be present, path must
 * pass FileUtils.isSdcardPath, and neither value may contain a ".." segment. Each failure gives
 * code 1 with its own message.
 */
package unnamed;

import android.content.Context;

import cn.m15.connectme.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DirCreateAction extends ActionBase {
    @Override
    public HttpResponse handle(Context context, ActionRequest request,
            Map files) {
        Map params = request.getParams();
        Map resultMap = new HashMap();
        String dirName = (String) params.get("dir_name");
        String path = (String) params.get("path");
        if ((dirName == null) || (path == null)) {
            resultMap.put("code", 1);
            resultMap.put("msg", Messages.get("params_missing"));
        } else if (!FileUtils.isSdcardPath(path) || hasParentSegment(path)
                || hasParentSegment(dirName)) {
            resultMap.put("code", 1);
            resultMap.put("msg", Messages.get("danger_path"));
        } else {
            File f = new File(path, dirName);
            // Existence is checked first so that an existing name, file or directory, reports
            // dir_exist rather than create_failed. mkdir does not create missing parent
            // directories.
            if (f.exists()) {
                resultMap.put("code", 1);
                resultMap.put("msg", Messages.get("dir_exist"));
            } else if (f.mkdir()) {
                resultMap.put("code", 0);
            } else {
                resultMap.put("code", 1);
                resultMap.put("msg", Messages.get("create_failed"));
            }
        }
        return jsonResponse(JsonUtil.toJson(resultMap));
    }

    private static boolean hasParentSegment(String p) {
        // Splits on both / and \, so "a/../b" and "a\..\b" are both caught, while names such as
        // "..x" pass.
        for (String segment : p.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return true;
            }
        }
        return false;
    }
}
