// Replacement of the maker's general library (not served by any registry), written for this project from its callers.
package ch.abacus.java;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** Short factories for collections. */
public final class New {

    private New() {
    }

    public static <T> HashSet<T> hashSet() {
        return new HashSet<>();
    }

    public static <T> ArrayList<T> arrayList() {
        return new ArrayList<>();
    }

    /** @return a mutable list holding the given elements */
    @SafeVarargs
    public static <T> List<T> asList(final T... elements) {
        final ArrayList<T> list = new ArrayList<>(elements.length);
        Collections.addAll(list, elements);
        return list;
    }
}
