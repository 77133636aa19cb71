package com.ironsource.adqualitysdk.sdk.reflect;

/**
 * Static holder for a shared lock object and an int counter.
 */
final class DecodeTables {

    static final Object LOCK = new Object();
    static int index;

    private DecodeTables() {
    }
}
