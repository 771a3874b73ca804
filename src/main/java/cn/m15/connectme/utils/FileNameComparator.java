/*
 * Orders File objects for FileUtils.sortFiles and FILE_COMPARATOR. The raw Comparator casts both
 * arguments to File, so sorting anything else throws ClassCastException.
 */
package cn.m15.connectme.utils;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator implements Comparator {

    FileNameComparator() {

    }

    @Override
    public int compare(Object first, Object second) {
        return compareFiles((File) first, (File) second);
    }

    // directories first, then by name ignoring case
    public int compareFiles(File file0, File file1) {
        int i = 0;

        // Example: directory "b" against file "A" gives i = 0 - 1 = -1, so the directory sorts
        // first.
        i += (file1.isDirectory()) ? 1 : 0;
        i -= (file0.isDirectory()) ? 1 : 0;
        if (i == 0) {
            i = file0.getName().compareToIgnoreCase(file1.getName());
        }
        return i;
    }
}
