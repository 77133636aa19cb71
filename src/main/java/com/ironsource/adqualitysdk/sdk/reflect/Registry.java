/*
 * A process-wide singleton holding one Reflector, which looks up fields by name along a class
 * hierarchy and makes them accessible. findField returns the nearest declaration, which is the
 * first element that findFields produced.
 */
package com.ironsource.adqualitysdk.sdk.reflect;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

final class Registry {

    private static final Registry INSTANCE = new Registry();
    private final Reflector reflector = new Reflector();

    static Registry getInstance() {
        return INSTANCE;
    }

    Reflector reflector() {
        return reflector;
    }

    static final class Reflector {

        /**
         * Returns null when no class in the chain declares the name; when Derived hides Base's
         * name, this gives Derived's field.
         */
        Field findField(Class<?> cls, FieldSpec spec) {
            List<Field> fields = findFields(cls, spec);
            return fields.isEmpty() ? null : fields.get(0);
        }

        // Every field so named in the class and its superclasses, nearest first
        List<Field> findFields(Class<?> cls, FieldSpec spec) {
            List<Field> out = new ArrayList<>();
            for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(spec.getName());
                    // Made accessible so that private and package-private fields can later be read
                    // with Field.get.
                    f.setAccessible(true);
                    out.add(f);
                } catch (NoSuchFieldException ignored) {
                }
            }
            return out;
        }
    }
}
