/*
 * Orders map entries by their "name" string using the default-locale Collator at PRIMARY strength,
 * so names that differ only in case or accents compare equal; photo albums are sorted with it.
 */
package unnamed;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 名字排序
 */
final class NameComparator implements Comparator {
    private final Collator collator;

    NameComparator() {
        collator = Collator.getInstance();
        collator.setStrength(Collator.PRIMARY);
        collator.setDecomposition(Collator.NO_DECOMPOSITION);
    }

    public int compare(Object object1, Object object2) {
        HashMap map1 = (HashMap) object1;
        HashMap map2 = (HashMap) object2;
        String name1 = (String) map1.get("name");
        String name2 = (String) map2.get("name");
        return collator.compare(name1, name2);
    }
}
