/*
 * A plain file named ".nomedia" is rejected, and so is a directory with a dot only later in its
 * name.
 */
package cn.m15.connectme.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts hidden directories only (names starting with ".").
 */
final class HiddenDirectoryFilter implements FileFilter {

    HiddenDirectoryFilter() {

    }

    @Override
    public boolean accept(File file) {
        return file.isDirectory() && file.getName().startsWith(".");
    }

}
