// Small replacement of the maker's library.
package com.melnelor.bdf.util.base;

import java.util.Collection;

public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
