/*
 * Static holder for a shared lock object and an int counter.
 */
package com.ironsource.adqualitysdk.sdk.reflect;

final class CryptoTables {

    static final Object LOCK = new Object();
    static int index;

    private CryptoTables() {
    }
}
