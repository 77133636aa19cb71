/*
 * Per-scan mutable state around a fixed config: objects visited, tracked by identity; strings in
 * first-seen order; results; and a ScanPlan. start replaces all four, so calling it resets the
 * state for a new scan.
 */
package com.ironsource.adqualitysdk.sdk.reflect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class ScanState<T> {

    private final ScanConfig config;
    private Set<Object> visited;
    private Set<Object> strings;
    private List<ScanResult<T>> results;
    private ScanPlan plan;

    ScanState(ScanConfig config) {
        this.config = config;
        start();
    }

    void start() {
        // An identity set, so two equal but distinct objects are tracked separately and no equals
        // override on a scanned object is ever called.
        visited = Collections.newSetFromMap(new IdentityHashMap<>());
        // Drops duplicates but keeps insertion order; for example, alpha met twice is stored once,
        // in the place it was first met.
        strings = new LinkedHashSet<>();
        results = new ArrayList<>();
        plan = new ScanPlan();
    }

    ScanConfig getConfig() {
        return config;
    }

    Set<Object> getVisited() {
        return visited;
    }

    Set<Object> getStrings() {
        return strings;
    }

    void addResult(ScanResult<T> result) {
        results.add(result);
    }

    List<ScanResult<T>> getResults() {
        return results;
    }

    void markDone(Object value) {
        strings.add(value);
    }

    ScanPlan getPlan() {
        return plan;
    }

    boolean collectsAll() {
        return config.collectsAll();
    }
}
