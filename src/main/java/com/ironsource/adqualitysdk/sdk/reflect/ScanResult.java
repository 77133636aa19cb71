/*
 * A generic contract whose implementations supply one value of type T through getValue.
 */
package com.ironsource.adqualitysdk.sdk.reflect;

public interface ScanResult<T> {

    T getValue();
}
