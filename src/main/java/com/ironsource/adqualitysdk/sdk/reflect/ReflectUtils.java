/*
 * Two static helpers: a class-name prefix test against a filter list, and concatenation of two
 * field arrays.
 */
package com.ironsource.adqualitysdk.sdk.reflect;

import java.lang.reflect.Field;
import java.util.List;

final class ReflectUtils {

    private ReflectUtils() {
    }

    /**
     * True when the fully qualified class name starts with any prefix; an empty filter always
     * gives false.
     */
    static boolean matchesFilter(Class<?> cls, List<String> filter) {
        for (String prefix : filter) {
            if (cls.getName().startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Order is kept: every element of first, then every element of second.
     */
    static Field[] concat(Field[] first, Field[] second) {
        Field[] out = new Field[first.length + second.length];
        System.arraycopy(first, 0, out, 0, first.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }
}
