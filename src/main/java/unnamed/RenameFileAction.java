/*
 * Renames a file inside a directory on the SD card and replies code 0 on success, or code 1 with a
 * message key. The old and new names are both joined to the directory and must still resolve
 * inside it after canonicalisation, so names such as "../x" are refused as danger_path.
 */
package unnamed;

import android.content.Context;

import cn.m15.connectme.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RenameFileAction extends ActionBase {
    @SuppressWarnings("unchecked")
    @Override
    public HttpResponse handle(Context context, ActionRequest ar, Map files) {
        Map result = new HashMap();
        Map parms = ar.getParams();
        String path = (String) parms.get("path");
        // Ensures there is a separator between the path and the file names joined to it below.
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        if (FileUtils.isSdcardPath(path)) {
            String oldFileName = (String) parms.get("old_name");
            String newFileName = (String) parms.get("new_name");
            File dir = new File(path);
            File file = new File(path + oldFileName);
            File newfile = new File(path + newFileName);
            if (!isInDirectory(dir, file) || !isInDirectory(dir, newfile)) {
                result.put("code", 1);
                result.put("msg", Messages.get("danger_path"));
            } else if(file.renameTo(newfile)){
                result.put("code", 0);
            }else{
                result.put("code", 1);
                result.put("msg", Messages.get("rename_failed"));
            }
        } else {
            result.put("code", 1);
            result.put("msg", Messages.get("danger_path"));
        }
        return jsonResponse(JsonUtil.toJson(result));
    }

    private static boolean isInDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            // The trailing separator stops a sibling such as "/sdcard/ab" from matching base
            // "/sdcard/a". It also rejects an empty name, whose canonical path is the directory
            // itself without the separator.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
