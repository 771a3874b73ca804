/*
 * Moves by rename when the target name is free; otherwise it copies through FileCopier and then
 * deletes the source tree.
 */
package unnamed;

import java.io.File;

/**
 * Moves a file or a folder (with all it holds) into a folder.
 */
public class FileMover {

    /**
     * @return 0 moved; 2 a file of that name is already in toDir and force is not 1; 1 failed
     */
    public static int move(String from, String toDir, int force) {
        File source = new File(from);
        File target = new File(toDir, source.getName());
        if (target.exists() && force != 1) {
            return 2;
        }
        // With force 1, moving a file into its own folder is a no-op success.
        if (target.getAbsolutePath().equals(source.getAbsolutePath())) {
            return 0;
        }
        // Rename is tried only onto a free name, so it never replaces anything.
        if (!target.exists() && source.renameTo(target)) {
            return 0;
        }
        // another volume, or a folder merged into one that is there: copy, then remove the source
        return FileCopier.copyTo(source, target) && delete(source) ? 0 : 1;
    }

    /**
     * Deletes children first and ignores their results; the top delete then fails if any child
     * remained.
     */
    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
