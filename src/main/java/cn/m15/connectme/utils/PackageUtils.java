package cn.m15.connectme.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import cn.m15.connectme.MyApplication;
import cn.m15.connectme.R;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Helpers for package lookups, opening files, uninstalling and sharing.
 */
public class PackageUtils {

    /**
     * Returns "" instead of failing when info is null.
     */
    public static String getSourcePath(PackageInfo info) {
        return info == null?"":info.applicationInfo.publicSourceDir;
    }

    private static String getMimeType(File file) {
        String extension = FileUtils.getFileExtension(file.getName());
        if(extension != null) {
            // Lowercased with ENGLISH, so results do not change under locales with different case
            // rules. A null extension passes through unchanged.
            extension = extension.toLowerCase(Locale.ENGLISH);
        }

        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * Does nothing when the file is missing. The MIME type may be null for unknown extensions.
     */
    public static void openFile(Context ctx, String path) {
        File file = new File(path);
        if(file.exists()){
            Uri uri = Uri.fromFile(file);
            String type = getMimeType(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, type);
            ctx.startActivity(intent);
        }
    }
    /**
     * True only if some account has type "com.google". An empty account list gives false.
     */
    public static boolean hasGoogleAccount(Context context)
    {
        AccountManager accountManager = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = accountManager.getAccounts();
        boolean found = false;
        int i = 0;
        int length = accounts.length;

        do
        {
            if(i >= length) {
                break;
            }

            if(accounts[i].type.equals("com.google")) {
                found = true;
                break;
            }

            ++i;
        } while(true);

        return found;
    }


    public static boolean isInstalled(String packageName) {
        PackageManager packageManager = MyApplication.instance.getPackageManager();
        try {
            // Any NameNotFoundException means not installed.
            return (packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES) != null);
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when path is the package file of an installed app (the paths InstalledAppsAction lists)
     * or the name of an installed package.
     */
    public static boolean isInstalled(Context context, String path) {
        return isInstalled(getInstalledPackageName(context, path));
    }

    /**
     * Asks to uninstall the app whose package file is at path (or the package of that name).
     */
    public static void uninstall(Context context, String path) {
        uninstallPackage(context, getInstalledPackageName(context, path));
    }

    private static String getInstalledPackageName(Context context, String path) {
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if (path.equals(info.sourceDir) || path.equals(info.publicSourceDir)) {
                return info.packageName;
            }
        }
        return path;
    }

    /**
     * Returns null when the package is not installed.
     */
    public static PackageInfo getPackageInfo(String packageName) {
        PackageManager packageManager = MyApplication.getInstance().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * Reads the package name from the archive, then asks to uninstall the installed package with
     * that name.
     */
    public static void uninstallApk(Context context, String apkPath) {
        String packageName = getArchivePackageName(context, apkPath);
        if (packageName != null) {
            uninstallPackage(context, packageName);
        }
    }

    public static boolean isSystemApp(PackageInfo info) {
        return (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static void uninstallPackage(Context context, String packageName) {
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        // Needed when context is not an Activity.
        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(uninstallIntent);
    }

    /**
     * False when the archive is unreadable, the package is not installed, or the version codes
     * differ.
     */
    public static Boolean isSameVersionArchive(Context context, String apkPath) {
        PackageManager packageManager = MyApplication.instance.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (packageInfo == null) {
            return false;
        }
        ApplicationInfo appInfo = packageInfo.applicationInfo;
        if (appInfo != null) {
            PackageInfo pi = null;
            try {
                pi = packageManager.getPackageInfo(appInfo.packageName, PackageManager.GET_ACTIVITIES);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            if (pi != null) {
                return pi.versionCode == packageInfo.versionCode;
            }
        }
        return false;
    }

    /**
     * True unless the archive's version code is lower than the installed one. An unreadable
     * archive or an uninstalled package also gives true.
     */
    public static Boolean isNotOlderArchive(Context context, String apkPath) {
        PackageManager packageManager = MyApplication.instance.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            if (appInfo != null) {
                PackageInfo pi = null;
                try {
                    pi = packageManager.getPackageInfo(appInfo.packageName, PackageManager.GET_ACTIVITIES);
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (pi != null) {
                    return packageInfo.versionCode >= pi.versionCode;
                }
            }
        }
        return true;
    }


    /**
     * Does nothing on devices without a Bluetooth adapter. It sends directly through a system
     * package whose name ends in "bluetooth" and that requests BLUETOOTH_ADMIN. Otherwise it shows
     * a toast and a chooser.
     */
    public static void shareFile(Context context, String filePath) {
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            boolean hasAppChooser = false;
            PackageManager pManager = context.getPackageManager();
            List<ResolveInfo> resInfos = pManager.queryIntentActivities(intent, 0);
            if (resInfos.size() > 0) {
                // Looks for the system Bluetooth app that holds BLUETOOTH_ADMIN to send directly
                for (ResolveInfo info : resInfos) {
                    try {
                        PackageInfo packageInfo = pManager.getPackageInfo(info.activityInfo.packageName, PackageManager.GET_PERMISSIONS);
                        boolean isSystem = isSystemApp(packageInfo);
                        if (info.activityInfo.packageName.endsWith("bluetooth") && isSystem) {
                            hasAppChooser = false;
                            for (String permission : packageInfo.requestedPermissions) {
                                if ("android.permission.BLUETOOTH_ADMIN".equals(permission)) {
                                    hasAppChooser = true;
                                    break;
                                }
                            }
                            if (hasAppChooser) {
                                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                                break;
                            } else {
                                continue;
                            }
                        }
                        // Entries that do not match leave the flag false, so a later miss cannot
                        // reuse an earlier result.
                        hasAppChooser = false;
                    } catch (NameNotFoundException e) {
                    }
                }
            }
            if (!hasAppChooser) {
                Toast.makeText(context, R.string.message_systemapp_bluetooth_lost_v8, Toast.LENGTH_SHORT).show();
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.title_select_sendto_app)));
                return;
            }
            context.startActivity(intent);
        }
    }

    private static String getArchivePackageName(Context context, String apkPath) {
        PackageInfo packageInfo = MyApplication.instance.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        ApplicationInfo appInfo = packageInfo != null ? packageInfo.applicationInfo : null;
        if (appInfo != null) {
            return appInfo.packageName;
        }
        return null;
    }
}
