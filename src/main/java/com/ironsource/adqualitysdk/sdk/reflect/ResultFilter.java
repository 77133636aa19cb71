/*
 * Predicate deciding whether a scanned value counts as a match.
 */
package com.ironsource.adqualitysdk.sdk.reflect;

public interface ResultFilter {

    boolean accepts(ScanResult result);
}
