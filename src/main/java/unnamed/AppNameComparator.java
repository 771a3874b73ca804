/*
 * Orders app entries for display. Entries whose package name contains any of the three listed
 * prefixes sort ahead of all other entries. Within each group, entries are ordered by name through
 * a locale-sensitive collator.
 */
package unnamed;

import java.text.Collator;
import java.util.Comparator;

final class AppNameComparator implements Comparator<AppEntry> {
    private final Collator collator = Collator.getInstance();

    AppNameComparator() {
        // Primary strength makes the collator ignore case and accent differences, so "Éclair" and
        // "eclair" compare equal. No decomposition means the text is not normalized before
        // comparing.
        collator.setStrength(Collator.PRIMARY);
        collator.setDecomposition(Collator.NO_DECOMPOSITION);
    }

    public final int compare(AppEntry a, AppEntry b) {
        String packageNameA = a.getInfo().packageName;
        String packageNameB = b.getInfo().packageName;
        // Returns -1 only when a has one of the prefixes and b has none. The block below is the
        // mirror case. Two entries in the same group fall through to the name comparison.
        if ((packageNameA.contains("com.zeroteam.")
                || packageNameA.contains("com.jb.")
                || packageNameA.contains("com.gau."))
                && !(packageNameB.contains("com.zeroteam.")
                        || packageNameB.contains("com.jb.")
                        || packageNameB.contains("com.gau."))) {
            return -1;
        }
        
        if (!(packageNameA.contains("com.zeroteam.")
                || packageNameA.contains("com.jb.")
                || packageNameA.contains("com.gau."))
                && (packageNameB.contains("com.zeroteam.")
                        || packageNameB.contains("com.jb.")
                        || packageNameB.contains("com.gau."))) {
            return 1;
        }
        return this.collator.compare(a.name, b.name);
    }
}
