/*
 * Built from the package manager and an ApplicationInfo; name stays null until load is called, and
 * user and system are plain flags that the creator sets with markUser and markSystem.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * One app of the phone as InstalledAppsAction lists it: its info, label and package file.
 */
public class AppEntry {
    private final PackageManager pm;
    private final ApplicationInfo info;
    public final File file;
    public String name;
    private int user;
    private int system;

    public AppEntry(PackageManager pm, ApplicationInfo info) {
        this.pm = pm;
        this.info = info;
        // sourceDir is the path of the installed package file.
        this.file = new File(info.sourceDir);
    }

    public ApplicationInfo getInfo() {
        return info;
    }

    public void markUser(int user) {
        this.user = user;
    }

    public void markSystem(int system) {
        this.system = system;
    }

    /** Loads the app's label into name. */
    public void load() {
        name = info.loadLabel(pm).toString();
    }

    /** False for a package removed with its data kept (listed through MATCH_UNINSTALLED_PACKAGES). */
    public boolean isInstalled() {
        return (info.flags & ApplicationInfo.FLAG_INSTALLED) != 0;
    }

    public boolean isSystem() {
        // Only the value 1 counts; any other value, or none set, gives false.
        return system == 1;
    }
}
