/*
 * Stack of field paths. Each scope is a list of fields: enterField and exitField add and remove at
 * the end of the innermost scope, while enterScope and exitScope add and drop whole scopes.
 */
package com.ironsource.adqualitysdk.sdk.reflect;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

final class ScanPlan {

    private final List<List<Field>> paths = new ArrayList<>();

    /**
     * Starts with one scope so that enterField works immediately.
     */
    ScanPlan() {
        enterScope();
    }

    void enterField(Field field) {
        paths.get(paths.size() - 1).add(field);
    }

    /**
     * Removes the last field without checking its argument, so enter and exit calls must nest.
     */
    void exitField(Field field) {
        List<Field> current = paths.get(paths.size() - 1);
        current.remove(current.size() - 1);
    }

    void enterScope() {
        paths.add(new ArrayList<>());
    }

    void exitScope() {
        paths.remove(paths.size() - 1);
    }

    List<List<Field>> getPaths() {
        return paths;
    }
}
