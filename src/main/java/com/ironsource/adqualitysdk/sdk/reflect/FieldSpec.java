/*
 * Immutable wrapper naming one field to look up by reflection.
 */
package com.ironsource.adqualitysdk.sdk.reflect;

public final class FieldSpec {

    private final String name;

    public FieldSpec(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
