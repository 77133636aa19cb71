/*
 * Immutable settings for a scan: a result filter, optional per-kind depth limits, a class-name
 * prefix filter, a field level, and flags set through the builder. The depth predicates report,
 * for a given depth, whether values are tested, references followed, and collections or maps
 * opened. deepScan turns every predicate on; with no ScanOptions and no deepScan, every predicate
 * is off. forClass builds a cache key from the filter, options, class filter, level and a class,
 * so two configs sharing those five compare equal whatever their builder flags are.
 */
package com.ironsource.adqualitysdk.sdk.reflect;

import java.util.Arrays;
import java.util.List;

public final class ScanConfig {

    private final ResultFilter filter;
    private final ScanOptions options;
    private final List<String> classFilter;
    private final int levels;
    private final boolean deepScan;
    private final boolean collectAll;
    private final boolean recordVisits;
    private final int maxDepth;

    private ScanConfig(ScanConfigBuilder builder, ResultFilter filter, ScanOptions options,
                       List<String> classFilter, int levels) {
        this.filter = filter;
        this.options = options;
        this.classFilter = classFilter;
        this.levels = levels;
        this.deepScan = builder.deepScan;
        this.collectAll = builder.collectAll;
        this.recordVisits = builder.recordVisits;
        this.maxDepth = builder.maxDepth;
    }

    ResultFilter getFilter() {
        return filter;
    }

    List<String> getClassFilter() {
        return classFilter;
    }

    int getMaxDepth() {
        return maxDepth;
    }

    /**
     * Ignores depth and returns the same level for every depth.
     */
    int getFieldLevel(int depth) {
        return levels;
    }

    /**
     * && binds tighter than ||, so deepScan alone suffices. Otherwise, for example, valueDepth 1
     * tests values at depths 0 and 1 but not at 2.
     */
    boolean testsValues(int depth) {
        return deepScan || options != null && depth <= options.valueDepth;
    }

    boolean followReferences(int depth) {
        return deepScan || options != null && depth <= options.referenceDepth;
    }

    boolean convertsCollections(int depth) {
        return deepScan || options != null && depth <= options.collectionDepth;
    }

    boolean convertsMaps(int depth) {
        return deepScan || options != null && depth <= options.mapDepth;
    }

    /**
     * Null when the config was built without ScanOptions.
     */
    FieldProvider getFieldProvider() {
        return options != null ? options.fieldProvider : null;
    }

    boolean recordVisits() {
        return recordVisits;
    }

    boolean collectsAll() {
        return collectAll;
    }

    /**
     * Arrays.asList compares its elements with equals, and ScanOptions declares no equals of its
     * own, so keys built from different ScanOptions instances differ even when their depths match.
     */
    CacheKey forClass(Class<?> cls) {
        return new CacheKey(Arrays.asList(filter, options, classFilter, levels, cls));
    }

    static final class CacheKey {

        private final List<Object> parts;

        private CacheKey(List<Object> parts) {
            this.parts = parts;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof CacheKey && parts.equals(((CacheKey) other).parts);
        }

        @Override
        public int hashCode() {
            return parts.hashCode();
        }
    }

    /**
     * Every build copies the builder's current flags, so setter calls made afterwards do not
     * change configs that were already built.
     */
    public static final class ScanConfigBuilder {

        private boolean deepScan;
        private boolean collectAll;
        private boolean recordVisits;
        /**
         * Limit used when withMaxDepth is never called.
         */
        private int maxDepth = 5;

        public ScanConfigBuilder withDeepScan(boolean deepScan) {
            this.deepScan = deepScan;
            return this;
        }

        public ScanConfigBuilder withCollectAll(boolean collectAll) {
            this.collectAll = collectAll;
            return this;
        }

        public ScanConfigBuilder withRecordVisits(boolean recordVisits) {
            this.recordVisits = recordVisits;
            return this;
        }

        public ScanConfigBuilder withMaxDepth(int maxDepth) {
            this.maxDepth = maxDepth;
            return this;
        }

        /**
         * Passes no ScanOptions, so only deepScan can turn the depth predicates on.
         */
        public ScanConfig buildWithFilter(ResultFilter filter, List<String> classFilter, int levels) {
            return build(filter, null, classFilter, levels);
        }

        public ScanConfig build(ResultFilter filter, ScanOptions options, List<String> classFilter, int levels) {
            return new ScanConfig(this, filter, options, classFilter, levels);
        }
    }
}
