/*
 * Robolectric tests for ReflectiveScanner, walking small graphs built from Box, Base/Derived and
 * an Activity subclass. Most cases search with a filter that accepts strings starting with code-,
 * together with a class filter holding this test class's name. They cover collecting every match,
 * collecting distinct strings, first-match lookup with logging, plan reuse in scanWith, per-kind
 * depth options, stopping rules, superclass field levels, and the static field readers and regex
 * string finders with their fallbacks.
 */
package com.ironsource.adqualitysdk.sdk.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public final class ReflectiveScannerTest {

    /**
     * Nested classes are named this name plus $ and a suffix, so this one prefix admits them all.
     */
    private static final List<String> CLASSES = Collections.singletonList(ReflectiveScannerTest.class.getName());
    /**
     * Accepts only String values that begin with code-; other types and other strings are
     * rejected.
     */
    private static final ResultFilter CODES = result -> result.getValue() instanceof String
            && ((String) result.getValue()).startsWith("code-");

    /**
     * Two-field node: value holds a candidate, and next links on to another object, list, map or
     * reference.
     */
    static final class Box {
        Object value;
        Object next;

        Box(Object value, Object next) {
            this.value = value;
            this.next = next;
        }
    }

    static class Base {
        String name = "base-1";
    }

    /**
     * Declares its own name, which hides Base's, so each instance carries two name fields.
     */
    static final class Derived extends Base {
        String name = "derived-2";
    }

    /**
     * Only static fields, for the static-field search.
     */
    static class Constants {
        static String FIRST = "first-1";
        static String SECOND = "second-2";
    }

    public static final class Screen extends Activity {
        String name;
        Object other;
    }

    /**
     * Deep scan with first-match mode, field level 0, and the given depth limit.
     */
    private static ScanConfig deep(int maxDepth) {
        return new ScanConfig.ScanConfigBuilder().withDeepScan(true).withMaxDepth(maxDepth)
                .buildWithFilter(CODES, CLASSES, 0);
    }

    /**
     * Places slot in the value field of a fresh Box and returns the matched value, or null when
     * scanWith finds nothing.
     */
    private static Object find(Object slot, ScanOptions options) {
        ScanResult<Object> result = new ReflectiveScanner().scanWith(new Box(slot, null), CODES, options, CLASSES, 0);
        return result != null ? result.getValue() : null;
    }

    @Test
    public void scanCollectsEveryMatch() {
        // Matches sit in three places: a root field, a Box inside the list, and a map value;
        // "other" is rejected by the filter.
        Box root = new Box("code-1", Arrays.asList("other", new Box("code-2", null), Map.of("k", "code-3")));
        ScanConfig cfg = new ScanConfig.ScanConfigBuilder().withDeepScan(true).withCollectAll(true)
                .buildWithFilter(CODES, CLASSES, 0);
        List<Object> values = new ArrayList<>();
        for (ScanResult result : new ReflectiveScanner().scan(root, cfg)) {
            values.add(result.getValue());
        }
        // Order follows the walk: the root's own field first, then the list's Box, then the map
        // value.
        assertEquals(Arrays.asList("code-1", "code-2", "code-3"), values);
    }

    @Test
    public void collectStringsReturnsDistinctStringsInOrderMet() {
        Box gamma = new Box("gamma", null);
        // alpha appears in two Boxes, and gamma is reachable only through the weak reference.
        Box root = new Box("alpha", Arrays.asList("beta", new Box("alpha", new WeakReference<>(gamma)),
                Map.of("key", "delta")));
        // alpha is listed once, gamma comes through the reference, and the map contributes its
        // value before its key.
        assertEquals(Arrays.asList("alpha", "beta", "gamma", "delta", "key"),
                new ReflectiveScanner().collectStrings(root, CLASSES, 0));
    }

    @Test
    public void lookupReturnsFirstMatchAndLogsIt() {
        // code-1 is met before code-2, which sits one Box deeper.
        Box root = new Box("other", new Box("code-1", new Box("code-2", null)));
        ScanResult<String> result = new ReflectiveScanner().lookup(root, deep(-1));
        assertEquals("code-1", result.getValue());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Passes if any log message ends with the found value.
            logged |= item.msg.endsWith("code-1");
        }
        assertTrue(logged);
    }

    @Test
    public void scanWithReplaysCachedPlanThroughListElementAndRescansWhenStale() {
        ReflectiveScanner scanner = new ReflectiveScanner();
        // Values are tested up to depth 1, references are off, collections open at depth 0, and
        // maps are off.
        ScanOptions options = new ScanOptions(1, -1, 0, -1, null);
        Box item = new Box("code-1", null);
        Box root = new Box(null, new ArrayList<>(Collections.singletonList(item)));
        // root.value is null, so the first match is inside the list element.
        assertEquals("code-1", scanner.scanWith(root, CODES, options, CLASSES, 0).getValue());
        root.value = "code-0";
        item.value = "code-2";
        // root.value now matches too, yet code-2 comes back, because the call replays the path
        // found by the first call instead of walking from the start.
        assertEquals("code-2", scanner.scanWith(root, CODES, options, CLASSES, 0).getValue());
        item.value = "stale";
        // The replayed path now leads to a non-match, so a fresh walk finds code-0 in root's own
        // field.
        assertEquals("code-0", scanner.scanWith(root, CODES, options, CLASSES, 0).getValue());
    }

    @Test
    public void scanOptionsOpenEachKindOnlyUpToItsDepth() {
        Box referent = new Box("code-4", null);
        // A string held directly in the root Box is tested when valueDepth is 0, and is not tested
        // when it is -1.
        assertEquals("code-1", find("code-1", new ScanOptions(0, -1, -1, -1, null)));
        assertNull(find("code-1", new ScanOptions(-1, -1, -1, -1, null)));
        // A list is opened when collectionDepth is 0, but not when only mapDepth is 0.
        assertEquals("code-2", find(Collections.singletonList("code-2"), new ScanOptions(0, -1, 0, -1, null)));
        assertNull(find(Collections.singletonList("code-2"), new ScanOptions(0, -1, -1, 0, null)));
        // A map is opened only through mapDepth, never through collectionDepth.
        assertEquals("code-3", find(Map.of("k", "code-3"), new ScanOptions(0, -1, -1, 0, null)));
        assertNull(find(Map.of("k", "code-3"), new ScanOptions(0, -1, 0, -1, null)));
        // Reaching the referent's field needs referenceDepth 0 to follow the reference and
        // valueDepth 1 to test the string behind it.
        assertEquals("code-4", find(new WeakReference<>(referent), new ScanOptions(1, 0, -1, -1, null)));
        assertNull(find(new WeakReference<>(referent), new ScanOptions(1, -1, -1, -1, null)));
        // A provider that returns no fields hides even the root's value.
        assertNull(find("code-1", new ScanOptions(0, -1, -1, -1, target -> new Field[0])));
    }

    @Test
    public void walkStopsAtClassFilterActivitiesAndMaxDepth() {
        Box root = new Box("code-1", new Derived());
        List<String> boxOnly = Collections.singletonList(Box.class.getName());
        // With a filter naming only Box, the Derived in next is not walked, leaving code-1.
        assertEquals(Collections.singletonList("code-1"), new ReflectiveScanner().collectStrings(root, boxOnly, 0));
        // Derived passes the broader filter, but level 0 reads only its own name, not Base's.
        assertEquals(Arrays.asList("code-1", "derived-2"), new ReflectiveScanner().collectStrings(root, CLASSES, 0));
        Screen inner = new Screen();
        inner.name = "code-2";
        Screen screen = new Screen();
        screen.name = "code-0";
        screen.other = new Box("code-1", inner);
        // The root Screen's name and the Box in other are read, but the Screen inside that Box is
        // not entered, so code-2 is absent.
        assertEquals(Arrays.asList("code-0", "code-1"), new ReflectiveScanner().collectStrings(screen, CLASSES, 0));
        Box chain = new Box(null, new Box(null, new Box("code-3", null)));
        // code-3 sits three Boxes down: maxDepth 2 stops short of it and 3 reaches it.
        assertNull(new ReflectiveScanner().lookup(chain, deep(2)));
        assertEquals("code-3", new ReflectiveScanner().lookup(chain, deep(3)).getValue());
    }

    @Test
    public void fieldLevelsAddSuperclassFields() {
        Derived derived = new Derived();
        assertEquals(Collections.singletonList("derived-2"), new ReflectiveScanner().collectStrings(derived, CLASSES, 0));
        // Level 1 adds the superclass's fields after the subclass's own.
        assertEquals(Arrays.asList("derived-2", "base-1"), new ReflectiveScanner().collectStrings(derived, CLASSES, 1));
    }

    @Test
    public void readFieldValuesReadsEverySoNamedField() {
        // Both name fields come back, nearest class first.
        assertEquals(Arrays.asList("derived-2", "base-1"),
                ReflectiveScanner.readFieldValues(Derived.class, new Derived(), new FieldSpec("name")));
    }

    @Test
    public void readFieldReadsNearestField() {
        assertEquals("derived-2", ReflectiveScanner.readField(Derived.class, new Derived(), new FieldSpec("name"), "none"));
    }

    @Test
    public void findStringValueMatchesUpTheClassChain() {
        // Derived's own name does not match, so the value found is the one in Base's field.
        assertEquals("base-1", new ReflectiveScanner().findStringValue(new Derived(), "base-\\d"));
    }

    @Test
    public void findStringMatchesStaticFields() {
        // Given a Class, its static fields are searched; FIRST's value does not match sec.*.
        assertEquals("second-2", new ReflectiveScanner().findString(Constants.class, "sec.*"));
    }

    @Test
    public void findFirstStringTriesPatternsInOrder() {
        JSONArray patterns = new JSONArray(Arrays.asList("none-\\d", "derived-\\d", "base-\\d"));
        // The first pattern matches nothing, so the second is tried, and it wins before base-\d is
        // reached.
        assertEquals("derived-2", new ReflectiveScanner().findFirstString(new Derived(), patterns));
    }

    @Test
    public void mistakesGiveFallbackOrNull() {
        ReflectiveScanner scanner = new ReflectiveScanner();
        // An unknown field name gives the fallback.
        assertEquals("none", ReflectiveScanner.readField(Derived.class, new Derived(), new FieldSpec("missing"), "none"));
        // A target of the wrong type also gives the fallback rather than an exception.
        assertEquals("none", ReflectiveScanner.readField(Derived.class, new Box(null, null), new FieldSpec("name"), "none"));
        assertEquals(Collections.emptyList(),
                ReflectiveScanner.readFieldValues(Derived.class, new Box(null, null), new FieldSpec("name")));
        assertNull(scanner.findStringValue(new Derived(), "none"));
        // An invalid regex yields null instead of throwing.
        assertNull(scanner.findStringValue(new Derived(), "(["));
        // A null pattern array yields null.
        assertNull(scanner.findFirstString(new Derived(), null));
    }
}
