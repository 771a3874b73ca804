/*
 * Copies recursively: copy checks for a name clash in the destination folder, then copyTo walks
 * folders depth-first and copies each file with replacement.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies a file or a folder (with all it holds) into a folder.
 */
public class FileCopier {

    /**
     * @return 0 copied; 2 a file of that name is already in toDir and force is not 1; 1 failed
     */
    public static int copy(String from, String toDir, int force) {
        File source = new File(from);
        File target = new File(toDir, source.getName());
        // Only force 1 overrides; any other value, such as 0 or 2, refuses an existing name.
        if (target.exists() && force != 1) {
            return 2;
        }
        return copyTo(source, target) ? 0 : 1;
    }

    /** Copies source to target, merging into a folder that is there and replacing files. */
    static boolean copyTo(File source, File target) {
        if (source.isDirectory()) {
            File[] children = source.listFiles();
            // Fails when the folder can't be listed, or when the target is neither a folder nor
            // creatable as one.
            if (children == null || !(target.isDirectory() || target.mkdirs())) {
                return false;
            }
            for (File child : children) {
                // Stops at the first failure; whatever was copied before stays in place.
                if (!copyTo(child, new File(target, child.getName()))) {
                    return false;
                }
            }
            return true;
        }
        try {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
