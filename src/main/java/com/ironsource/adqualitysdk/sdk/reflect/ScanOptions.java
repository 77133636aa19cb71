/*
 * Inclusive depth limits for each kind of step, plus an optional field provider. ScanConfig
 * compares the current depth against each limit, so a negative limit disables that kind at any
 * non-negative depth.
 */
package com.ironsource.adqualitysdk.sdk.reflect;

public final class ScanOptions {

    final int valueDepth;
    final int referenceDepth;
    final int collectionDepth;
    final int mapDepth;
    final FieldProvider fieldProvider;

    public ScanOptions(int valueDepth, int referenceDepth, int collectionDepth, int mapDepth,
                       FieldProvider fieldProvider) {
        this.valueDepth = valueDepth;
        this.referenceDepth = referenceDepth;
        this.collectionDepth = collectionDepth;
        this.mapDepth = mapDepth;
        this.fieldProvider = fieldProvider;
    }
}
