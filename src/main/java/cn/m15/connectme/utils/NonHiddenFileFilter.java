/*
 * Accepts regular files whose names do not begin with a dot; directories are always rejected,
 * hidden or not.
 */
package cn.m15.connectme.utils;

import java.io.File;
import java.io.FileFilter;

final class NonHiddenFileFilter implements FileFilter {

    NonHiddenFileFilter() {

    }

    @Override
    public boolean accept(File file) {
        String name = file.getName();
        return file.isFile() && !name.startsWith(".");
    }

}
