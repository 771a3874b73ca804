/*
 * Accepts regular files only and rejects directories; FileUtils exposes it as REGULAR_FILE_FILTER.
 */
package cn.m15.connectme.utils;

import java.io.File;
import java.io.FileFilter;

final class RegularFileFilter implements FileFilter {

    RegularFileFilter() {

    }

    @Override
    public boolean accept(File file) {
        return file.isFile();
    }

}
