/*
 * Copies or moves one or more files or directories into the target path "to". The sources arrive
 * as one string, pipe-separated when there are several, and the whole string must pass
 * FileUtils.isSdcardPath. Each existing source is handed to FileCopier or FileMover according to
 * action. The per-path results are tallied into one JSON answer with counts of files and
 * directories done.
 */
package unnamed;

import android.content.Context;

import cn.m15.connectme.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/*
 * copy or move files to a path
 */
public class FileCopyMoveAction extends ActionBase {

    @Override
    public HttpResponse handle(Context context, ActionRequest request,
            Map files) {
        Map resultMap = new HashMap();
        Map params = request.getParams();
        String from = (String) params.get("from");
        String to = (String) params.get("to");
        String action = (String) params.get("action");
        // force defaults to 0 and is passed unchanged to the copier or mover. A non-numeric value
        // throws out of handle.
        int force = params.get("force") == null ? 0 : Integer.parseInt((String) params.get("force"));
        if ((from != null) && (to != null) && (action != null)) {
            if (FileUtils.isSdcardPath(from)) {
                String[] subPath;
                if (from.indexOf("|")!= -1)
                {
                    // Inside a character class the pipe is literal, so "a|b" splits into "a" and
                    // "b".
                    String regStr = "[|]";
                    subPath = from.split(regStr);
                }
                else
                {
                    subPath = new String[1];
                    subPath[0] = from;
                }
                // The transfer goes ahead only when FileUtils.notStartsWithAny accepts the split
                // sources and the target. It then also needs lacksSpace to report enough room.
                if (FileUtils.notStartsWithAny(subPath, to)) {
                    if (!FileUtils.lacksSpace(subPath, to)) {
                        LinkedList existingPaths = new LinkedList();
                        // state starts at 1 and is reassigned only for the actions copy and move.
                        // With any other action, existing sources are counted in neither tally.
                        int state = 1;
                        int notExistCount= 0;
                        int dirCount = 0;
                        int fileCount = 0;
                        for (String uri : subPath)
                        {
                            File f = new File(uri);
                            if (f.exists()) {
                                // The kind is read before the copy or move runs, so it reflects
                                // the source as it was.
                                boolean isFile = f.isFile();
                                if (action.equals("copy")) {
                                    state = FileCopier.copy(uri, to, force);
                                } else if (action.equals("move")) {
                                    state = FileMover.move(uri, to, force);
                                }
                                // 0 counts a success by kind, and 2 records the source as clashing
                                // at the target. Any other value is neither counted nor reported.
                                if (state ==0) {
                                    if (isFile) {
                                        fileCount++;
                                    } else {
                                        dirCount++;
                                    }
                                } else if (state == 2) {
                                    existingPaths.add(uri);
                                }
                            } else {
                                notExistCount++;
                            }
                        }
                        // Missing sources take precedence: even one gives code 1, with the count
                        // in front of the message, for example "2 file not exist". Clashes give
                        // code 2 with their paths only when every source existed. The counts are
                        // added in all three cases.
                        if (notExistCount> 0){
                            resultMap.put("code", 1);
                            resultMap.put("msg", notExistCount
                                    + " "
                                    + Messages.get("file_not_exist"));
                        } else if (existingPaths.size() > 0){
                            resultMap.put("code", 2);
                            resultMap.put("paths", existingPaths);
                        } else{
                            resultMap.put("code", 0);
                        }
                        resultMap.put("file_count", fileCount);
                        resultMap.put("dir_count", dirCount);
                    } else {
                        resultMap.put("code", 1);
                        resultMap.put("msg", Messages.get("disk_full"));
                    }
                } else {
                    resultMap.put("code", 1);
                    resultMap.put("msg", Messages.get("copy_failed"));
                }
            } else {
                resultMap.put("code", 1);
                resultMap.put("msg", Messages.get("danger_path"));
            }
            return jsonResponse(JsonUtil.toJson(resultMap));
        } else {
            return missingParamsResponse();
        }
    }
}
