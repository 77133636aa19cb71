/*
 * Finds values inside an object graph by reflection: starting from a root, it reads fields,
 * follows weak references to their referents, and flattens collections and maps into their
 * elements, testing each value against a ResultFilter. scan and collectStrings gather every match,
 * while lookup stops at the first one. lookup also caches the field path (a ScanPlan) under a key
 * derived from the config and the root's class, so a later lookup can replay it through
 * resolveValue, followPlan and readChain before falling back to a full scan. scanObject and
 * visitValue recurse into each other and share one ScanState per call, which holds the config, the
 * visited set, the results and the plan being built. Static helpers read single fields or lists of
 * fields through a registry, search String fields up the class hierarchy for regex matches, and
 * decode strings using shared static indexes held under locks.
 */
package com.ironsource.adqualitysdk.sdk.reflect;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;

public final class ReflectiveScanner {

    /**
     * Per-instance map from cache key to the field path that last found a match; lookup fills it
     * on a hit and removes a key when replaying its plan fails.
     */
    private Map<ScanConfig.CacheKey, ScanPlan> cache;
    /**
     * Both counters are stored modulo 128 after each update, and many methods branch on the parity
     * of a freshly computed counter sum.
     */
    private static int stepCounter = 1;

    private static int stepCounterAlt = 0;

    public ReflectiveScanner() {
        decryptString("", 12 - (ViewConfiguration.getJumpTapTimeout() >> 16)).intern();
        // Plans are cached per scanner instance, so separate scanners do not share learned paths.
        cache = new HashMap<>();
    }

    /**
     * Scans the fields of one object at the given depth and returns the first match, or null when
     * nothing matches or all matches are being collected; parent links the new nodes to the path
     * that led here.
     */
    private <T> ScanResult<T> scanObject(Object root, ScanState<T> st, int depth,
                                         ScanResult<T> parent) {
        // Depth counts objects entered, not containers. Reaching maxDepth, a null root or an
        // already visited object ends this branch, and the visited check stops reference cycles
        // from recursing forever.
        if (depth == st.getConfig().getMaxDepth() || root == null || st.getVisited().contains(root)) {
            int counter = stepCounterAlt + 9;
            stepCounter = counter % 128;
            return null;
        }

        if (depth > 0) {
            int counter = stepCounter + 35;
            stepCounterAlt = counter % 128;
            // Activities are never descended into below the root
            if (root instanceof Activity) {
                counter = stepCounterAlt + 9;
                stepCounter = counter % 128;
                return null;
            }
        }
        // The object is marked visited before its fields are read, so a field pointing back to it
        // is rejected by the check above.
        st.getVisited().add(root);
        Field[] fields;
        try {
            // A configured field provider replaces the reflective class walk; otherwise fields
            // come from this class and as many superclasses as the config's level for this depth
            // allows.
            if (st.getConfig().getFieldProvider() != null) {
                int counter = stepCounterAlt + 63;
                stepCounter = counter % 128;
                if (counter % 2 == 0) {
                    st.getConfig().getFieldProvider().getFields(root);
                    throw null;
                }
                fields = st.getConfig().getFieldProvider().getFields(root);
            } else {
                fields = collectFields(root.getClass(), st.getConfig().getFieldLevel(depth));
            }

            ScanPlan plan = st.getPlan();
            for (Field f : fields) {
                // Needed so that values of private fields can be read.
                f.setAccessible(true);
                // The field is entered before the visit. On the early return below, exitField is
                // skipped, so the plan keeps the fields along the path to the match, and lookup
                // later caches that path.
                plan.enterField(f);

                ScanResult<T> r = visitValue(wrapField(f, root, parent), st, depth);
                if (r != null) {
                    int counter = stepCounter + 15;
                    stepCounterAlt = counter % 128;
                    // In collect-all mode, matches are gathered in the state and the loop goes on
                    // through every field.
                    if (!st.collectsAll()) {
                        counter = stepCounter + 115;
                        stepCounterAlt = counter % 128;
                        return r;
                    }
                }
                plan.exitField(f);
            }
            return null;
        } catch (Throwable e) {
            float length = PointF.length(0.0F, 0.0F);
            Logger.e(decryptString("", 12 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)).intern(),
                    decryptString("", 24 - android.os.Process.getGidForName("")).intern(), e);
            return null;
        }
    }

    /**
     * Handles one value reached through a field or a container element: it tests the value, then
     * decides whether to descend into a referent, into the object's fields, or into container
     * elements.
     */
    private ScanResult visitValue(ScanResult current, ScanState st, int depth) {
        Object obj = current.getValue();
        // Values already entered or already collected as strings are skipped, so no object is
        // rescanned or reported twice.
        if (st.getVisited().contains(obj) || st.getStrings().contains(obj)) return null;

        if (st.getConfig().testsValues(depth)) {
            int counter = stepCounterAlt + 63;
            stepCounter = counter % 128;
            if (counter % 2 == 0) {
                passesFilter(st.getConfig().getFilter(), current);
                throw null;
            }
            // A matched value is returned without being descended into. In collect-all mode it is
            // also stored and marked done, and callers keep going because they check collectsAll
            // themselves.
            if (passesFilter(st.getConfig().getFilter(), current)) {
                if (st.collectsAll()) {
                    st.addResult(current);
                    st.markDone(obj);
                }
                return current;
            }
        }

        // A weak reference is followed only when its referent is still alive, the config allows
        // following at this depth and the referent's class passes the class filter; the referent
        // counts as one level deeper. Otherwise the reference object itself goes on to the checks
        // below.
        if (obj instanceof WeakReference) {
            Reference ref = (WeakReference) obj;
            if (ref.get() != null && st.getConfig().followReferences(depth)
                    && matchesClassFilter(ref.get(), st.getConfig().getClassFilter())) {
                return scanObject(ref.get(), st, depth + 1, current);
            }
        }

        ScanResult found = null;
        // Objects whose class passes the class filter have their fields scanned one level deeper;
        // every other value is treated as a possible container.
        if (matchesClassFilter(obj, st.getConfig().getClassFilter())) {
            found = scanObject(obj, st, depth + 1, current);
        } else {
            if (st.getConfig().recordVisits() && obj != null) st.getVisited().add(obj);
            // Container elements are visited at the same depth, so nested lists or maps do not use
            // up maxDepth. Null comes back for non-containers or when conversion is off at this
            // depth, and then nothing more is visited.
            List kids = getChildren(obj, st.getConfig(), depth);
            ScanPlan plan = st.getPlan();

            if (kids != null) {
                int counter = stepCounterAlt + 101;
                stepCounter = counter % 128;
                if (counter % 2 == 0) {
                    kids.iterator();
                    throw null;
                }
                for (Object child : kids) {
                    ScanResult next = wrap(obj, child, current);
                    // Each element opens a scope in the plan, which is closed again only when the
                    // element gave no match or all matches are being collected.
                    plan.enterScope();
                    found = visitValue(next, st, depth);
                    if (found == null || st.collectsAll()) {
                        plan.exitScope();
                        continue;
                    }
                    counter = stepCounter + 19;
                    stepCounterAlt = counter % 128;
                    if (counter % 2 == 0) {
                        return found;
                    }
                    throw null;
                }
            }
        }
        return found;
    }

    /**
     * Builds the node for a container element, recording whether it came from a collection or a
     * map; Collection is tested first, and any other parent gives null.
     */
    private static <T> ScanResult<T> wrap(Object parent, Object child, ScanResult previous) {
        if (parent instanceof Collection) {
            return new ScanNode<>((Collection) parent, child, previous);
        }
        if (parent instanceof Map) {
            ScanNode<T> node = new ScanNode<>((Map) parent, child, previous);
            int counter = stepCounter + 65;
            stepCounterAlt = counter % 128;
            if (counter % 2 == 0) {
                return node;
            }
            throw null;
        }
        int counter = stepCounterAlt + 75;
        stepCounter = counter % 128;
        return null;
    }

    /**
     * Replays a list of fields from root, reading each field from the value the previous one
     * produced and chaining one node per field onto parent; an empty path returns parent
     * unchanged.
     */
    private static <T> ScanResult<T> readChain(Object root, List<Field> path, ScanResult parent)
            throws IllegalAccessException {
        Object current = root;
        ScanResult res = parent;
        Iterator<Field> iterator = path.iterator();
        while (iterator.hasNext()) {
            int counter = stepCounterAlt + 51;
            stepCounter = counter % 128;
            Field f = iterator.next();
            Object v;
            // Fields typed as WeakReference are dereferenced, so the next field in the path is
            // read from the referent rather than the reference.
            if (!WeakReference.class.isAssignableFrom(f.getType())) {
                // A null intermediate value makes the next instance-field read throw, and that
                // exception propagates to the caller.
                v = f.get(current);
            } else {
                counter = stepCounter + 83;
                stepCounterAlt = counter % 128;
                if (counter % 2 != 0) {
                    ((WeakReference) f.get(current)).get();
                    throw null;
                }
                v = ((WeakReference) f.get(current)).get();
            }
            // Each node records the field and the object it was read from, so the returned node
            // describes the last field in the path.
            res = wrapField(f, current, res);
            counter = stepCounter + 91;
            stepCounterAlt = counter % 128;
            current = v;
        }
        return res;
    }

    /**
     * Null never matches; otherwise the decision is left to ReflectUtils.matchesFilter on the
     * object's runtime class.
     */
    private static boolean matchesClassFilter(Object obj, List<String> filter) {
        if (obj != null) {
            int counter = stepCounter + 73;
            stepCounterAlt = counter % 128;
            Class<?> cls = obj.getClass();
            if (counter % 2 == 0) {
                boolean matches = ReflectUtils.matchesFilter(cls, filter);
                counter = stepCounterAlt + 19;
                stepCounter = counter % 128;
                return matches;
            }
            ReflectUtils.matchesFilter(cls, filter);
            throw null;
        }
        return false;
    }

    /**
     * Applies the config's per-depth switches for collections and maps before flattening.
     */
    private static List getChildren(Object o, ScanConfig cfg, int depth) {
        int counter = stepCounter + 61;
        stepCounterAlt = counter % 128;
        boolean convColl = cfg.convertsCollections(depth);
        boolean convMap = cfg.convertsMaps(depth);
        List list = toList(o, convColl, convMap);
        counter = stepCounterAlt + 81;
        stepCounter = counter % 128;
        if (counter % 2 != 0) {
            return list;
        }
        throw null;
    }

    /**
     * Flattens with both conversions on; plan replay uses this, where each step after the first
     * starts from a container.
     */
    private static List asList(Object o) {
        int counter = stepCounter + 51;
        stepCounterAlt = counter % 128;
        List list = toList(o, true, true);
        counter = stepCounter + 79;
        stepCounterAlt = counter % 128;
        if (counter % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
        return list;
    }

    /**
     * Returns a new list: a collection's elements in iteration order, or a map's values followed
     * by its keys, so a map {k1=v1, k2=v2} gives [v1, v2, k1, k2] in that map's own order. Other
     * objects and disabled conversions give null.
     */
    private static List toList(Object o, boolean convertCollections, boolean convertMaps) {
        int counter = stepCounterAlt + 109;
        stepCounter = counter % 128;
        List result = null;
        if (o instanceof Collection) {
            stepCounterAlt = (stepCounter + 53) % 128;
            if (convertCollections) {
                // Copying into a new ArrayList takes a snapshot, so later changes to the source
                // collection do not affect the elements being visited.
                result = new ArrayList<>((Collection) o);
                counter = stepCounter + 5;
                stepCounterAlt = counter % 128;
                return result;
            }
        }
        if (o instanceof Map) {
            counter = stepCounterAlt + 25;
            stepCounter = counter % 128;
            if (convertMaps) {
                Map m = (Map) o;
                result = new ArrayList<>(m.values());
                result.addAll(m.keySet());
            }
        }
        return result;
    }

    /**
     * Creates the node for a field read on parent, linked to prev so that a result can be traced
     * back to the root.
     */
    private static <T> ScanResult<T> wrapField(Field f, Object parent, ScanResult prev) {
        ScanNode<T> node = new ScanNode<>(f, parent, prev);
        int counter = stepCounter + 79;
        stepCounterAlt = counter % 128;
        if (counter % 2 == 0) {
            return node;
        }
        throw null;
    }

    /**
     * Runs a full scan from depth 0 with a fresh state and returns a new list of the state's
     * results, so the caller can change it without touching the state.
     */
    public final List<ScanResult> scan(Object root, ScanConfig cfg) {
        ScanState st = new ScanState<>(cfg);
        st.start();
        scanObject(root, st, 0, null);
        List<ScanResult> resultList = new ArrayList<>(st.getResults());
        int counter = stepCounterAlt + 81;
        stepCounter = counter % 128;
        return resultList;
    }

    public final List<String> collectStrings(Object root, List<String> classFilter, int levels) {
        // Accepts every string value met during the scan
        ResultFilter stringFilter = new ResultFilter() {
            @Override
            public boolean accepts(ScanResult result) {
                return result.getValue() instanceof String;
            }
        };
        // maxDepth -1 never equals a depth, which starts at 0 and only grows, so the scan is
        // bounded only by the visited set and the class filter; collect-all mode keeps it going
        // after each string is found.
        ScanConfig cfg = new ScanConfig.ScanConfigBuilder().withDeepScan(true).withCollectAll(true)
                .withMaxDepth(-1).buildWithFilter(stringFilter, classFilter, levels);
        ScanState st = new ScanState<>(cfg);
        st.start();
        scanObject(root, st, 0, null);
        // The returned list copies the state's string set, not its result list.
        ArrayList result = new ArrayList<>(st.getStrings());
        int counter = stepCounter + 17;
        stepCounterAlt = counter % 128;
        if (counter % 2 == 0) {
            return result;
        }
        throw null;
    }

    /**
     * Reads the first stored path from root directly, then hands the remaining paths to followPlan
     * starting at index 1. Any exception during the replay is logged and yields null, which makes
     * lookup drop the plan.
     */
    private <T> ScanResult<T> resolveValue(Object root, ScanPlan plan) {
        int counter = stepCounterAlt + 57;
        stepCounter = counter % 128;
        ScanResult result;
        try {
            result = followPlan(readChain(root, plan.getPaths().get(0), null), plan, 1);
        } catch (Exception e) {
            float minVolume = AudioTrack.getMinVolume();
            Logger.e(decryptString("", 12 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)).intern(),
                    decodeString(false, new int[]{}, "").intern(), e);
            return null;
        }
        counter = stepCounterAlt + 105;
        stepCounter = counter % 128;
        return result;
    }

    // Replays a cached plan: each step walks the elements of the current container along the next field path
    private <T> ScanResult<T> followPlan(ScanResult current, ScanPlan plan, int index) {
        // All paths have been consumed, so the node reached is the answer.
        if (index >= plan.getPaths().size()) {
            return current;
        }
        int counter = stepCounter + 91;
        stepCounterAlt = counter % 128;
        List<Field> path = plan.getPaths().get(index);
        Object value = current.getValue();
        // Each later path starts from an element of a container, so a value that is not a
        // collection or map is logged with its class and ends the replay.
        List children = asList(value);
        if (children == null) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            Logger.d(decryptString("", 13 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)).intern(),
                    decryptString("", (ViewConfiguration.getWindowTouchSlop() >> 8) + 37).intern() + value.getClass());
            return null;
        }
        // The path is read from each element in turn, and the first element that yields a node
        // moves on to the next path; an exception from one element is ignored so the others are
        // still tried. With paths [p0, p1], p0 leads from the root to a list, and the first
        // element on which p1 can be read ends the recursion at index 2.
        Iterator iterator = children.iterator();
        while (iterator.hasNext()) {
            counter = stepCounter + 117;
            stepCounterAlt = counter % 128;
            Object child = iterator.next();
            if (counter % 2 == 0) {
                try {
                    ScanResult next = readChain(child, path, wrap(value, child, current));
                    if (next != null) {
                        return followPlan(next, plan, index + 1);
                    }
                } catch (Exception ignored) {
                }
            } else {
                try {
                    readChain(child, path, wrap(value, child, current));
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Finds a single match for root, trying the cached plan for this config and root class first.
     */
    public final <T> ScanResult<T> lookup(Object root, ScanConfig cfg) {
        int counter = stepCounterAlt + 121;
        stepCounter = counter % 128;
        if (counter % 2 == 0) {
            System.currentTimeMillis();
            this.cache.get(cfg.forClass(root.getClass()));
            throw null;
        }
        long t0 = System.currentTimeMillis();
        // The key is derived from the config for the root's runtime class, so plans are looked up
        // per class of root.
        ScanConfig.CacheKey key = cfg.forClass(root.getClass());
        ScanPlan plan = this.cache.get(key);
        if (plan != null) {
            ScanResult<T> viaPlan = resolveValue(root, plan);
            // A replayed result must still pass the filter, since the object graph may have
            // changed since the plan was learned; when it does, the elapsed milliseconds are
            // logged and the result is returned.
            if (viaPlan != null && passesFilter(cfg.getFilter(), viaPlan)) {
                logResult(viaPlan, root, decryptString("",
                        19 - ExpandableListView.getPackedPositionType(0L)).intern()
                        + (System.currentTimeMillis() - t0)
                        + decryptString("", 2 - (ViewConfiguration.getJumpTapTimeout() >> 16)).intern());
                counter = stepCounterAlt + 27;
                stepCounter = counter % 128;
                if (counter % 2 != 0) {
                    return viaPlan;
                }
                throw null;
            } else {
                Logger.d(decryptString("", TextUtils.getOffsetBefore("", 0) + 12).intern(),
                        root + decodeString(false, new int[]{}, "").intern());
                // A failed replay removes the plan, so the full scan below can learn a fresh one.
                cache.remove(key);
            }
        }
        ScanState<T> st = new ScanState<>(cfg);
        // Runs a full scan with a fresh state; the plan it builds records the path to the first
        // match.
        ScanResult<T> res = scanObject(root, st, 0, null);
        // A miss logs the elapsed time and the number of visited objects and caches nothing, so
        // the next lookup scans again.
        if (res == null) {
            logResult(null, root, decryptString("",
                    (ViewConfiguration.getFadingEdgeLength() >> 16) + 13).intern()
                    + (System.currentTimeMillis() - t0)
                    + decryptString("", 3 - TextUtils.lastIndexOf("", '0', 0, 0)).intern()
                    + st.getVisited().size()
                    + decryptString("", View.MeasureSpec.makeMeasureSpec(0, 0) + 15).intern());
            return null;
        } else {
            logResult(res, root, decryptString("",
                    (ViewConfiguration.getEdgeSlop() >> 16) + 9).intern()
                    + (System.currentTimeMillis() - t0)
                    + decryptString("", (android.os.Process.myPid() >> 22) + 4).intern()
                    + st.getVisited().size()
                    + decryptString("", 15 - ExpandableListView.getPackedPositionType(0L)).intern());
            // Caching only after a hit means the stored plan ends on the matching field.
            cache.put(key, st.getPlan());
            return res;
        }
    }

    /**
     * Logs at info level, appending the found value only when there is a result.
     */
    private static void logResult(ScanResult result, Object root, String message) {
        int counter = stepCounterAlt + 63;
        stepCounter = counter % 128;
        if (result != null) {
            Logger.i(decryptString("", Color.blue(0) + 12).intern(),
                    root + decryptString("", 2 - (KeyEvent.getMaxKeyCode() >> 16)).intern() + message
                            + decodeString(true, new int[]{}, "").intern() + result.getValue());
            counter = stepCounter + 37;
            stepCounterAlt = counter % 128;
            return;
        }
        Logger.i(decryptString("", 11 - TextUtils.indexOf("", '0', 0, 0)).intern(),
                root + decryptString("", 2 - View.getDefaultSize(0, 0)).intern() + message);
    }

    /**
     * Builds a config with visit recording on, which makes visitValue also mark values that fail
     * the class filter as visited, then delegates to lookup.
     */
    public final <T> ScanResult<T> scanWith(Object root, ResultFilter filter, ScanOptions opts,
                                           List<String> classFilter, int levels) {
        ScanConfig cfg = new ScanConfig.ScanConfigBuilder().withRecordVisits(true).build(
                filter, opts, classFilter, levels);
        ScanResult<T> r = lookup(root, cfg);
        int counter = stepCounter + 55;
        stepCounterAlt = counter % 128;
        if (counter % 2 == 0) {
            return r;
        }
        throw new ArithmeticException("/ by zero");
    }

    /**
     * Reads every field that the registry's reflector finds for the spec on clazz from obj, in the
     * order they are returned.
     */
    public static List<Object> readFieldValues(Class<?> clazz, Object obj, FieldSpec spec) {
        List<Object> out = new ArrayList<>();
        try {
            Iterator<Field> iterator = Registry.getInstance().reflector().findFields(clazz, spec).iterator();
            int counter = stepCounter + 63;
            stepCounterAlt = counter % 128;
            while (iterator.hasNext()) {
                counter = stepCounterAlt + 93;
                stepCounter = counter % 128;
                if (counter % 2 == 0) {
                    out.add(iterator.next().get(obj));
                    throw null;
                }
                out.add(iterator.next().get(obj));
            }
            return out;
        } catch (Throwable e) {
            Logger.d(decryptString("", 12 - View.MeasureSpec.makeMeasureSpec(0, 0)).intern(),
                    decryptString("", (ViewConfiguration.getScrollBarSize() >> 8) + 14).intern() + spec.getName()
                            + decodeString(true, new int[]{}, "").intern() + clazz
                            + decryptString("", Drawable.resolveOpacity(0, 0) + 6).intern());
        }
        return out;
    }

    /**
     * Reads the one field found for the spec, or returns fallback when no field is found or the
     * read fails.
     */
    @SuppressWarnings("unchecked")
    public static <T> T readField(Class<?> clazz, Object obj, FieldSpec spec, T fallback) {
        int counter = stepCounterAlt + 87;
        stepCounter = counter % 128;
        try {
            Field f = Registry.getInstance().reflector().findField(clazz, spec);
            if (f == null) {
                return fallback;
            }
            counter = stepCounterAlt + 35;
            stepCounter = counter % 128;
            if (counter % 2 == 0) {
                f.get(obj);
                throw null;
            }
            // The cast to T is unchecked, so a wrong type is not caught here but where the caller
            // uses the value.
            return (T) f.get(obj);
        } catch (Throwable e) {
            Logger.d(decryptString("", (ViewConfiguration.getTapTimeout() >> 16) + 12).intern(),
                    decryptString("", 14 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)).intern() + spec.getName()
                            + decodeString(true, new int[]{}, "").intern() + clazz
                            + decryptString("", 6 - (ViewConfiguration.getTapTimeout() >> 16)).intern());
        }
        return fallback;
    }

    // Declared fields of the class and of its superclasses, up to the given number of levels
    private static Field[] collectFields(Class<?> start, int levels) {
        Field[] fields;
        int level;
        int counter = stepCounter + 85;
        stepCounterAlt = counter % 128;
        if (counter % 2 != 0) {
            fields = start.getDeclaredFields();
            level = 1;
        } else {
            fields = start.getDeclaredFields();
            level = 0;
        }
        // Each pass first checks whether level has reached levels, then appends the next
        // superclass's declared fields and adds one to level. Starting from level 0 with levels 2,
        // the result holds the class's own fields plus those of two superclasses. A levels value
        // that level never equals keeps going until getSuperclass returns null, collecting the
        // whole hierarchy.
        while (start != null) {
            counter = stepCounterAlt + 9;
            stepCounter = counter % 128;
            if (counter % 2 == 0) {
                throw new ArithmeticException("/ by zero");
            } else if (level == levels) {
                return fields;
            }

            start = start.getSuperclass();
            if (start != null) {
                counter = stepCounter + 3;
                stepCounterAlt = counter % 128;
                if (counter % 2 != 0) {
                    ReflectUtils.concat(fields, start.getDeclaredFields());
                    throw null;
                }
                fields = ReflectUtils.concat(fields, start.getDeclaredFields());
            }
            level++;
        }
        return fields;
    }

    /**
     * Takes only fields declared on cls itself whose declared type is exactly String; the caller's
     * loop handles superclasses.
     */
    private static Field[] getStringFields(Class<?> cls) {
        List<Field> out = new ArrayList<>();
        Field[] declared = cls.getDeclaredFields();
        for (int i = 0; i < declared.length; i++) {
            int counter = stepCounterAlt + 39;
            stepCounter = counter % 128;
            Field f = declared[i];
            if (f.getType().equals(String.class)) {
                out.add(f);
            }
            counter = stepCounterAlt + 75;
            stepCounter = counter % 128;
        }
        return out.toArray(new Field[0]);
    }

    /**
     * obj must not be null, since its runtime class is taken before the search starts.
     */
    public final String findStringValue(Object obj, String pattern) {
        int counter = stepCounter + 79;
        stepCounterAlt = counter % 128;
        String value = findMatchingField(obj, obj.getClass(), pattern);
        counter = stepCounterAlt + 45;
        stepCounter = counter % 128;
        if (counter % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }
        return value;
    }

    // Walks the class hierarchy for a String field whose value matches the regex
    private String findMatchingField(Object obj, Class<?> cls, String regex) {
        // Climbs from cls toward Object and stops before Object. Fields of a subclass are tried
        // before those of its superclasses, and the first matching value wins.
        while (cls != null) {
            int counter = stepCounterAlt + 87;
            stepCounter = counter % 128;
            if (counter % 2 == 0) {
                cls.equals(Object.class);
                throw null;
            }
            if (cls.equals(Object.class)) {
                return null;
            }
            Field[] fields = getStringFields(cls);

            for (Field f : fields) {
                f.setAccessible(true);

                String val;
                try {
                    // With a null obj only static fields can be read; instance fields throw here
                    // and are skipped, as are null values.
                    val = (String) f.get(obj);
                    if (val == null) {
                        continue;
                    }
                } catch (Exception ignored) {
                    continue;
                }
                counter = stepCounterAlt + 101;
                stepCounter = counter % 128;
                // matches() requires the whole value to fit the regex. The pattern is compiled
                // again for each field, and a malformed pattern is caught and treated as no match.
                try {
                    if (counter % 2 != 0) {
                        if (Pattern.compile(regex).matcher(val).matches()) return val;
                    } else {
                        Pattern.compile(regex).matcher(val).matches();
                    }
                } catch (Exception ignored) {
                }
            }

            cls = cls.getSuperclass();
            counter = stepCounter + 7;
            stepCounterAlt = counter % 128;
        }

        return null;
    }

    /**
     * Searches with no instance, so only static String fields of cls and its superclasses can
     * match.
     */
    public final String findString(Class<?> cls, String pattern) {
        int counter = stepCounterAlt + 13;
        stepCounter = counter % 128;
        String value = findMatchingField(null, cls, pattern);
        counter = stepCounterAlt + 27;
        stepCounter = counter % 128;
        if (counter % 2 != 0) {
            return value;
        }
        throw null;
    }

    /**
     * Tries the patterns in array order and returns the first value found; a null array gives
     * null.
     */
    public final String findFirstString(Object obj, JSONArray patterns) {
        int counter = stepCounterAlt + 87;
        stepCounter = counter % 128;
        if (counter % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        } else if (patterns == null) {
            return null;
        }
        int i = 0;
        while (i < patterns.length()) {
            String v = findStringValue(obj, patterns.optString(i));
            if (v == null) {
                i++;
                counter = stepCounter + 47;
                stepCounterAlt = counter % 128;
                continue;
            }
            counter = stepCounterAlt + 63;
            stepCounter = counter % 128;
            if (counter % 2 != 0) {
                return v;
            }
            throw null;
        }
        return null;
    }

    /**
     * Round constants mixed into decryptString.
     */
    private static final char keyA = '\u32cc';
    private static final char keyB = '\uE45A';
    private static final char keyC = '\u3c49';
    private static final char keyD = '\u42aa';
    /**
     * Source characters that decodeString slices by offset and length.
     */
    private static char[] keyTable = {};

    // Decodes an obfuscated string in two-char blocks with a 16-round block cipher
    private static String decryptString(String str, int len) {
        char[] v = str != null ? str.toCharArray() : null;
        if (v.length == 0) return "";
        // The position index is static in CryptoTables, so the lock stops concurrent decodes from
        // moving each other's position.
        synchronized (CryptoTables.LOCK) {
            char[] res = new char[v.length];
            CryptoTables.index = 0;
            char[] block = new char[2];
            // Two chars are handled per block, so the input is expected to have an even length.
            while (CryptoTables.index < v.length) {
                block[0] = v[CryptoTables.index];
                block[1] = v[CryptoTables.index + 1];
                int delta = 0xe370;
                // Each of the sixteen rounds subtracts from one half a mix of the other half's
                // left and right shifts, two constants and a running delta, and delta drops by a
                // fixed step after each round.
                for (int i = 0; i < 16; i++) {
                    block[1] -= (block[0] << 4) + keyC ^ block[0] + delta ^ (block[0] >>> 5) + keyA;
                    block[0] -= (block[1] << 4) + keyB ^ block[1] + delta ^ (block[1] >>> 5) + keyD;
                    delta -= 0x9e37;
                }
                res[CryptoTables.index] = block[0];
                res[CryptoTables.index + 1] = block[1];
                CryptoTables.index += 2;
            }
            // Only the first len decoded chars are kept.
            return new String(res, 0, len);
        }
    }

    // Decodes an obfuscated string from the key table: offset, length, subtrahend and rotation in header
    private static String decodeString(boolean mixed, int[] header, String str) {
        try {
            if (header.length == 0) return "";
            byte[] v = str != null ? str.getBytes("") : null;
            // The position index is static in DecodeTables, so the lock keeps concurrent decodes
            // from sharing it.
            synchronized (DecodeTables.LOCK) {
                int offset = header[0];
                int len = header[1];
                int pad = header[2];
                int shift = header[3];
                char[] res = new char[len];
                System.arraycopy(keyTable, offset, res, 0, len);
                // When a string is given, its bytes choose per position whether to add one: each
                // output char is twice the table char, plus one when the byte is 1, minus the
                // previous output char.
                if (v != null) {
                    char[] decoded = new char[len];
                    DecodeTables.index = 0;
                    int prev = 0;
                    while (DecodeTables.index < len) {
                        if (v[DecodeTables.index] == 1) {
                            decoded[DecodeTables.index] = (char) (res[DecodeTables.index] * 2 + 1 - prev);
                        } else {
                            decoded[DecodeTables.index] = (char) (res[DecodeTables.index] * 2 - prev);
                        }
                        prev = decoded[DecodeTables.index];
                        DecodeTables.index++;
                    }
                    res = decoded;
                }
                // Rotates left by shift, so for len 4 and shift 1, "abcd" becomes "bcda".
                if (shift > 0) {
                    char[] tmp = new char[len];
                    System.arraycopy(res, 0, tmp, 0, len);
                    System.arraycopy(tmp, 0, res, len - shift, shift);
                    System.arraycopy(tmp, shift, res, 0, len - shift);
                }
                // mixed reverses the order after the rotation, so the example above becomes
                // "adcb".
                if (mixed) {
                    char[] rev = new char[len];
                    DecodeTables.index = 0;
                    while (DecodeTables.index < len) {
                        rev[DecodeTables.index] = res[len - DecodeTables.index - 1];
                        DecodeTables.index++;
                    }
                    res = rev;
                }
                // pad is subtracted from every char as the last step.
                if (pad > 0) {
                    DecodeTables.index = 0;
                    while (DecodeTables.index < len) {
                        res[DecodeTables.index] -= pad;
                        DecodeTables.index++;
                    }
                }
                return new String(res);
            }
        } catch (Throwable e) {
            // Any failure in decoding is rethrown as is through rethrow, without wrapping.
            throw rethrow(e);
        }
    }

    /**
     * A filter that throws counts as a rejection, so one bad value cannot abort a scan.
     */
    private static boolean passesFilter(ResultFilter filter, ScanResult res) {
        int counter = stepCounter + 89;
        stepCounterAlt = counter % 128;
        try {
            if (counter % 2 == 0) {
                return filter.accepts(res);
            }
            filter.accepts(res);
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type variable is unchecked and erased, so the original throwable is
        // thrown unchanged while the compiler treats it as unchecked. Callers write throw
        // rethrow(e), so the compiler sees that the branch ends there.
        throw (T) thrown;
    }
}
