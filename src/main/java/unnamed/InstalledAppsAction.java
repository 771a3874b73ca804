/*
 * Lists launchable installed apps as JSON, each with its name, path, formatted size, install state
 * and whether it is a system app. listInstalledApps asks the package manager for all applications.
 * buildAppList wraps each launchable one in an AppEntry, marks and loads it, and sorts the entries
 * with AppNameComparator. handle turns the entries into maps, keeping the prefixed packages in a
 * block at the front.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.m15.connectme.MyApplication;
import cn.m15.connectme.utils.FileUtils;
import cn.m15.connectme.utils.FormatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstalledAppsAction extends ActionBase {

    private ArrayList apps = new ArrayList();

    private static final Comparator appNameOrder= new AppNameComparator();

    private List listInstalledApps(Context context) {
        // The package manager comes from the application context rather than the context passed
        // in. GET_UNINSTALLED_PACKAGES also returns packages that were uninstalled with their data
        // kept.
        PackageManager pm = MyApplication.appContext.getPackageManager();
        return buildAppList(pm, pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES), false);
    }
    
    // Keeps only launchable apps, marks each as user or system app and sorts them.
    private List buildAppList(PackageManager pm, List infos, boolean framework) {
        int size = infos.size();
        // An empty input list yields null rather than an empty list.
        if (size == 0) {
            return null;
        } else {
            ArrayList entries = new ArrayList();
            for (int i = 0; i < size; ++i) {
                ApplicationInfo info = (ApplicationInfo) infos.get(i);
                AppEntry appEntry = new AppEntry(pm, info);
                // Packages without a launcher entry are dropped.
                if (pm.getLaunchIntentForPackage(info.packageName) == null) {
                    continue;
                }
                // An app counts as a user app only when neither the system flag nor the
                // updated-system flag is set, so an updated preinstalled app is still marked
                // system.
                if (((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                        && ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0))
                    appEntry.markUser(1);
                else {
                    appEntry.markSystem(1);
                }
                appEntry.load();
                entries.add(appEntry);
            }
            if (entries.size() > 0) {
                Collections.sort(entries, appNameOrder);
            }
            return entries;
        }
    }


    @Override
    public HttpResponse handle(Context context, ActionRequest request,
            Map files) {

        Map resultMap = new HashMap();
        List installedApps = listInstalledApps(context);

        List appsInstalled = new ArrayList();
        List appsNotInstalled = new ArrayList();

        int index = 0;
        for (int i = 0; i < installedApps.size(); ++i) {
            AppEntry appEntry = (AppEntry) installedApps.get(i);
            ApplicationInfo appInfo = appEntry.getInfo();
            String packageName = appInfo.packageName;
            Map mapTmp = new HashMap();
            mapTmp.put("name", appEntry.name);
            mapTmp.put("path", appEntry.file.getAbsolutePath());
            // Size is the byte length of the entry's file, formatted by FormatUtils.
            mapTmp.put("size", FormatUtils.formatFileSize(new File(appEntry.file
            .getAbsolutePath()).length()));
            mapTmp.put("install", appEntry.isInstalled());
            mapTmp.put("is_system", appEntry.isSystem());
            // apps of these package families are kept at the front, in order
            if (packageName.contains("com.zeroteam.") || packageName.contains("com.jb.")
                    || packageName.contains("com.gau.")) {
                // Inserting at a running index keeps these apps in their sorted order. For
                // example, the first two prefixed apps land at positions 0 and 1, while other apps
                // append at the end.
                appsInstalled.add(index, mapTmp);
                index++;
            } else{
                appsInstalled.add(mapTmp);
            }
        }
        resultMap.put("apps_installed", appsInstalled);
        // apps_notinstalled is always sent as an empty list.
        resultMap.put("apps_notinstalled", appsNotInstalled);
        resultMap.put("save_path", FileUtils.getCategoryDirectory(context, 3));
        // Success
        resultMap.put("code", 0);
        // The JSON is sent with a text/plain content type instead of going through jsonResponse.
        return textResponse(HttpStatus.OK, "text/plain", JsonUtil.toJson(resultMap));
    }

}
