/*
 * Accepts only directories when passed to File.listFiles; FileUtils exposes it as
 * DIRECTORY_FILTER.
 */
package cn.m15.connectme.utils;

import java.io.File;
import java.io.FileFilter;

final class DirectoryFilter implements FileFilter {

    DirectoryFilter() {

    }

    @Override
    public boolean accept(File file) {
        return file.isDirectory();
    }

}
