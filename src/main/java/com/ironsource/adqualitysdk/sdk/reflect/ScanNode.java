/*
 * Holds one scanned value, either read from an owner's field or passed in directly as a collection
 * or map element.
 */
package com.ironsource.adqualitysdk.sdk.reflect;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

final class ScanNode<T> implements ScanResult<T> {

    private final T value;

    @SuppressWarnings("unchecked")
    ScanNode(Field field, Object owner, ScanResult parent) {
        // The field must already be accessible; an access failure is rethrown as an unchecked
        // IllegalStateException.
        try {
            // The cast to T is unchecked, so a wrong type only shows up where the value is used.
            value = (T) field.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    ScanNode(Collection collection, Object child, ScanResult parent) {
        value = (T) child;
    }

    @SuppressWarnings("unchecked")
    ScanNode(Map map, Object child, ScanResult parent) {
        value = (T) child;
    }

    @Override
    public T getValue() {
        return value;
    }
}
