/*
 * Static file-system helpers: sizes of files and trees, free space, per-category folders under
 * external storage, volume discovery, name rewriting, recursive deletion, path checks and
 * MIME-based media codes. The shared filter and comparator instances are public non-final statics
 * meant for File.listFiles and Arrays.sort. Volume discovery runs through getStoragePaths and
 * getMountedVolumePaths, and getStoragePath then picks one root with isInternalStorage; both reach
 * hidden StorageManager methods by reflection and log failures instead of throwing. The codes from
 * getMediaTypeFromMime (0 picture to 3 app, 4 other) match categoryIndex 0–3 in
 * getCategoryDirectory.
 */
package cn.m15.connectme.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import cn.m15.connectme.R;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * General file system utilities
 */
public class FileUtils {

    /**
     * sortFiles builds its own FileNameComparator rather than using this instance; both give the
     * same order.
     */
    public static Comparator FILE_COMPARATOR = new FileNameComparator();
    public static FileFilter NON_HIDDEN_FILE_FILTER = new NonHiddenFileFilter();
    public static FileFilter REGULAR_FILE_FILTER = new RegularFileFilter();
    public static FileFilter HIDDEN_DIRECTORY_FILTER = new HiddenDirectoryFilter();
    public static FileFilter DIRECTORY_FILTER = new DirectoryFilter();

    /**
     * Check if a directory contains at least one child accepted by the filter.
     * 
     * @param path which directory to check
     * @return 1 if such a child exists, otherwise 0
     */
    public static int hasMatchingChild(String path, FileFilter filter) {
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            File[] children = file.listFiles(filter);
            // listFiles returns null on an I/O error, which counts as no match; the answer is an
            // int, 1 or 0, not a boolean.
            return children != null && children.length > 0 ? 1 : 0;
        }

        return 0;
    }

    /**
     * Recursive total of regular-file lengths; directory entries add no size themselves, and a
     * missing path adds 0 because File.length returns 0 for it.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles != null) {
                for (File childFile : childFiles) {
                    size += getFolderSize(childFile);
                }
            }
        } else {
            size += file.length();
        }

        return size;
    }

    public static long getAvailableSpace(String path) {
        StatFs fs = new StatFs(path);
        // getBlockSize is an int but avail is a long, so the product is computed in long:
        // 1,000,000 blocks × 4096 = 4,096,000,000 bytes with no int overflow.
        long avail = fs.getAvailableBlocks();
        return fs.getBlockSize() * avail;
    }

    /**
     * Maps 0–8 to a folder name; any other index leaves the name empty, which gives the app's root
     * folder itself.
     */
    public static String getCategoryDirectory(Context context, int categoryIndex) {
        String categoryName = "";
        switch (categoryIndex) {
            case 0:
                categoryName = "picture";
                break;
            case 1:
                categoryName = "video";
                break;
            case 2:
                categoryName = "music";
                break;
            case 3:
                categoryName = "app";
                break;
            case 4:
                categoryName = "assets";
                break;
            case 5:
                categoryName = "ringtones";
                break;
            case 6:
                categoryName = "notifications";
                break;
            case 7:
                categoryName = "alarms";
                break;
            case 8:
                categoryName = "upload";
            default:
                break;
        }

        // Resolves to external storage, then app_name_android, then the category. The folder is
        // created on first use, and the path is returned whether or not mkdirs succeeds.
        File categoryFile = new File(Environment.getExternalStorageDirectory(), File.separator
                + context.getString(R.string.app_name_android) + File.separator + categoryName);

        if (!categoryFile.exists()) {
            categoryFile.mkdirs();
        }

        return categoryFile.getPath();
    }

    /**
     * Picks one storage root in this order: the first mount point that isInternalStorage accepts;
     * otherwise the primary storage if mounted and not removable; otherwise the first mount point
     * that differs from the primary path. Returns null when none applies, for example with null
     * mountPoints and removable primary storage.
     */
    public static String getStoragePath(Context context, String[] mountPoints) {
        String currentStorage = Environment.getExternalStorageDirectory().getPath();

        // loop to find the non-removable primary volume
        String storagePath = null;

        if (mountPoints != null) {
            for (String mount : mountPoints) {
                if (isInternalStorage(context, mount)) {
                    storagePath = mount;
                    break;
                }
            }
        }

        // otherwise fall back to the primary storage or the first other mount point
        if (storagePath == null) {
            if (isExternalStorageMounted()
                    && !Environment.isExternalStorageRemovable()) {
                storagePath = new String(currentStorage);
            } else if (mountPoints != null) {
                for (String mount : mountPoints) {
                    if (!currentStorage.equals(mount)) {
                        storagePath = mount;
                        break;
                    }
                }
            }
        }

               Log.d("filemanager", "compute>>>" + storagePath + ","
                       + Environment.isExternalStorageRemovable());

        return storagePath;
    }

    /**
     * Inserts text before the last extension: ("a.txt", "1") gives "a_1.txt". Without a dot no
     * underscore is added: ("readme", "1") gives "readme1". A null insertText becomes the current
     * time in milliseconds.
     */
    public static String insertSuffix(String orignal, String insertText) {
        if (insertText == null) {
            insertText = "" + new Date().getTime();
        }

        String newName = "";
        int index = -1;
        index = orignal.lastIndexOf(".");
        if (-1 == index) {
            newName = orignal + insertText;
        } else {
            newName = orignal.substring(0, index) + "_" + insertText + "."
                    + orignal.substring(index + 1);
        }

        return newName;
    }

    public static void sortFiles(File[] files) {
        Arrays.sort(files, new FileNameComparator());
    }

    /**
     * Read-only media still counts as mounted here.
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    // true when path is the primary volume and that volume is not removable
    public static boolean isInternalStorage(Context context, String path) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        try {
            // getPrimaryVolume and the volume's isRemovable and getPath are looked up by name; if
            // any is missing, the exception is logged and the method returns false.
            Method getVolumes = StorageManager.class.getMethod("getPrimaryVolume");
            getVolumes.setAccessible(true);
            Object volumes = getVolumes.invoke(sm);
            Method isRemovable = volumes.getClass().getMethod("isRemovable");
            boolean removable = (Boolean) isRemovable.invoke(volumes);

            Method getPath = volumes.getClass().getMethod("getPath");
            String dPath = (String) getPath.invoke(volumes);
            // toString is invoked only to write the debug log line.
            Method desc = volumes.getClass().getMethod("toString");
            String d = (String) desc.invoke(volumes);
            Log.d("filemanager", "desc >>> " + d);

            // The path must equal the primary volume path exactly; a trailing slash or a subfolder
            // returns false.
            if (path != null && path.equals(dPath)) {
                return !removable;
            }
        } catch (Exception e) {
            Log.e("filemanager", "getInternalStoragePath >>> " + e.toString());
        }

        return false;
    }

    // true when the available space at targetPath is smaller than the total size of paths
    public static boolean lacksSpace(String[] paths, String targetPath) {
        // Source sizes are summed recursively and missing paths add 0. Example: 3 GB of sources
        // and 2 GB free gives true.
        long originSize = 0;
        for (String path : paths) {
            File originFile = new File(path);
            originSize += FileUtils.getFolderSize(originFile);
        }

        long availableSize = FileUtils.getAvailableSpace(targetPath);
        if (availableSize < originSize) {
            return true;
        } else {
            return false;
        }
    }

    public static String[] getStoragePaths(Context context) {
        // From Ice Cream Sandwich on, the reflective lookup is used and can return null. On
        // earlier versions only a fully mounted primary volume counts, and read-only media gives
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return FileUtils.getMountedVolumePaths(context);
        } else if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String[] paths = new String[1];
            paths[0] = Environment.getExternalStorageDirectory().getAbsolutePath();
            return paths;
        } else {
            return null;
        }
    }

    /**
     * 返回文件的大小，如果是文件夹，则递归计算里面文件的大小
     * 
     * @param directory
     * @return
     */
    public static long getFileSize(File directory) {
        long length = 0;
        if (directory.exists()) {
            if (directory.isDirectory()) {
                File[] varyFiles = directory.listFiles();
                if (varyFiles != null) {
                    for (File file : varyFiles) {
                        length += getFileSize(file);
                    }
                }
            } else {
                length = directory.length();
            }
        }

        return length;
    }

    public static String getFileExtension(String fileName) {
        int extensionIndex = -1;
        String fileExtenion = null;
        extensionIndex = fileName.lastIndexOf(".");
        // The dot must come after the first character, so ".nomedia" gives null; "a.tar.gz" gives
        // "gz" and "name." gives an empty string.
        if (extensionIndex > 0) {
            fileExtenion = fileName.substring(extensionIndex + 1);
        }
        return fileExtenion;
    }

    /**
     * Returns false at the first prefix that matches, otherwise true. An empty prefix array gives
     * true, and an empty prefix string matches every name.
     */
    public static boolean notStartsWithAny(String[] startsStr, String fileName) {
        boolean ret = true;
        for (String str : startsStr) {
            if (fileName.startsWith(str)) {
                ret = false;
                return ret;
            } else {
                ret = true;
            }
        }
        return ret;
    }

    private static String[] getMountedVolumePaths(Context context) {
        List<String> mountedVolumes = new ArrayList<String>();

        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        try {
            // getVolumePaths and getVolumeState are reached by reflection; only volumes in the
            // MEDIA_MOUNTED state are kept, so read-only ones are dropped.
            Method getVolumePathMethod = sm.getClass().getMethod("getVolumePaths");
            Method getVolumePathsStateMethod = sm.getClass().getMethod("getVolumeState", String.class);

            String[] pathList = (String[]) getVolumePathMethod.invoke(sm);
            for (String path : pathList) {
                String mountState = (String) getVolumePathsStateMethod.invoke(sm, path);
                if (mountState.equals(Environment.MEDIA_MOUNTED)) {
                    mountedVolumes.add(path);
                }
            }
        } catch (Exception e) {
            Log.e("filemanager", "getVolumePathsFor14 >>> " + e.toString());
        }

        String[] ret = null;
        // No mounted volume, or a reflection failure before any path was added, yields null rather
        // than an empty array.
        if (mountedVolumes.size() > 0) {
            ret = new String[mountedVolumes.size()];
            mountedVolumes.toArray(ret);
        }

        return ret;
    }

    /**
     * Deletes target if it is a file or an empty directory; for a non-empty
     * directory, recurses into its children and leaves the directory itself.
     * 
     * @param target
     */
    public static void deleteRecursively(File target) {
        if (target == null || !target.exists()) {
            return;
        }

        if (!target.isDirectory()) {
            target.delete();
            return;
        }

        File[] files = target.listFiles();

        if (files == null || files.length == 0) {
            target.delete();
            return;
        }

        // Example: for dir/a/b.txt one call deletes b.txt but leaves a and dir, because a
        // directory is deleted only if it is already empty when visited; a second call removes a,
        // and a third removes dir.
        for (File f : files) {
            deleteRecursively(f);
        }
    }

    @SuppressLint("SdCardPath")
    public static boolean isSdcardPath(String path) {
        // The path is lowercased and given a trailing slash, so "/SDCard/x" and "/sdcard/x/"
        // compare alike; a bare root such as "/sdcard" is rejected, and only paths inside a root
        // pass.
        String p = path.toLowerCase(Locale.getDefault());
        if (!p.endsWith("/")) {
            p += "/";
        }

        return (p.startsWith("/sdcard/") && !p.equals("/sdcard/"))
                || (p.startsWith("/storage/emulated/") && !p.equals("/storage/emulated/"))
                || (p.startsWith("/storage/sdcard0/") && !p.equals("/storage/sdcard0/"))
                || (p.startsWith("/storage/sdcard1/") && !p.equals("/storage/sdcard1/"))
                || (p.startsWith("/storage/sdcard2/") && !p.equals("/storage/sdcard2/"))
                || (p.startsWith("/mnt/sdcard/") && !p.equals("/mnt/sdcard/"));
    }

    /**
     * Whether the browser may read the file: it lies on the card, or it is an installed app's package.
     */
    public static boolean isReadablePath(Context context, String path) {
        try {
            // Canonicalizing resolves ".." and symlinks before the prefix tests, so
            // "/sdcard/../data" is judged as "/data".
            String p = new File(path).getCanonicalPath();
            if (isSdcardPath(p) || p.startsWith(Environment.getExternalStorageDirectory().getCanonicalPath() + "/")) {
                return true;
            }
            // This check compares the original path, not the canonical one, with each installed
            // package's source and public source paths.
            for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
                if (path.equals(info.sourceDir) || path.equals(info.publicSourceDir)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // An I/O error while canonicalizing ends in false.
            e.printStackTrace();
        }
        return false;
    }

    public static int getMediaType(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            // The extension after the last dot is used as-is; a null, empty or dotless path gives
            // 4 (other).
            int extensionPosition = filePath.lastIndexOf(".");
            if (extensionPosition >= 0) {
                String extension = filePath.substring(extensionPosition + 1);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                return getMediaTypeFromMime(mimeType);
            }
        }

        return 4;
    }

    // 0 picture, 1 video, 2 music, 3 app, 4 other
    public static int getMediaTypeFromMime(String mimeType) {
        if (mimeType != null) {
            // ".+" requires a subtype, so a bare "image/" falls through to 4.
            if (mimeType.matches("image/.+")) {
                return 0;
            } else if (mimeType.matches("video/.+")) {
                return 1;
            } else if (mimeType.matches("audio/.+")) {
                return 2;
            } else if (mimeType.equals("application/vnd.android.package-archive")) {
                return 3;
            }
        }

        return 4;
    }
}
