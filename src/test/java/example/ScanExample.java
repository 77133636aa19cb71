/*
 * Builds an Account graph with a list, a map, a weak reference and an inherited field, then prints
 * what each ReflectiveScanner entry point returns for it. The class filter admits only classes in
 * this package, so the StringBuilder field is not walked into, and level 1 adds Base's fields. Two
 * configs share a filter for strings starting with a: one collects every match and the other stops
 * at the first. lookup runs twice with the same config so that the second call goes through the
 * cached plan.
 */
package example;

import com.ironsource.adqualitysdk.sdk.reflect.FieldSpec;
import com.ironsource.adqualitysdk.sdk.reflect.ReflectiveScanner;
import com.ironsource.adqualitysdk.sdk.reflect.ResultFilter;
import com.ironsource.adqualitysdk.sdk.reflect.ScanConfig;
import com.ironsource.adqualitysdk.sdk.reflect.ScanOptions;
import com.ironsource.adqualitysdk.sdk.reflect.ScanResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Runs each job of ReflectiveScanner once on a small graph and prints the results: mvn -B test -Dtest=ScanExample
@RunWith(RobolectricTestRunner.class)
public final class ScanExample {

    static class Base {
        static String VERSION = "v2.1";
        String id = "base-7";
    }

    static final class Device {
        String model;

        Device(String model) {
            this.model = model;
        }
    }

    static final class Account extends Base {
        String id = "acct-42";
        String owner = "ada";
        List<Object> devices = new ArrayList<>();
        Map<String, Object> extras = new HashMap<>();
        WeakReference<Device> current;
        /**
         * Its class name lacks the example. prefix, so the walk does not enter it.
         */
        StringBuilder outside = new StringBuilder("not walked: outside the class filter");
    }

    @Test
    public void run() {
        Device tablet = new Device("tab-s9");
        Account account = new Account();
        account.devices.add(new Device("pixel-8"));
        account.devices.add("api-key");
        account.extras.put("plan", "annual");
        account.current = new WeakReference<>(tablet);

        ReflectiveScanner scanner = new ReflectiveScanner();
        // The trailing dot limits the prefix to this package, and nested classes pass it too.
        List<String> classFilter = Collections.singletonList("example.");
        // Rejects non-String values, and strings that do not begin with a.
        ResultFilter startsWithA = result -> result.getValue() instanceof String
                && ((String) result.getValue()).startsWith("a");
        // Level 1 makes the walk read Base's fields as well as Account's.
        ScanConfig collectAll = new ScanConfig.ScanConfigBuilder().withDeepScan(true).withCollectAll(true)
                .buildWithFilter(startsWithA, classFilter, 1);
        ScanConfig firstOnly = new ScanConfig.ScanConfigBuilder().withDeepScan(true)
                .buildWithFilter(startsWithA, classFilter, 1);

        List<Object> matches = new ArrayList<>();
        // Gathers every string beginning with a that the walk reaches, not just the first.
        for (ScanResult result : scanner.scan(account, collectAll)) {
            matches.add(result.getValue());
        }
        System.out.println("scan: " + matches);
        System.out.println("collectStrings: " + scanner.collectStrings(account, classFilter, 1));
        System.out.println("lookup: " + scanner.lookup(account, firstOnly).getValue());
        // Same config and root as the previous call, so this call replays the stored path.
        System.out.println("lookup again, through the cached plan: " + scanner.lookup(account, firstOnly).getValue());
        // String.valueOf lets values of any type be tested; a null value becomes the text null and
        // is rejected.
        ResultFilter pixel = result -> String.valueOf(result.getValue()).startsWith("pixel");
        // Values are tested up to depth 1, with references, collections and maps opened at depth
        // 0; level 0 reads only Account's own fields, and the pixel-8 model is reached through the
        // devices list.
        System.out.println("scanWith: " + scanner.scanWith(account, pixel, new ScanOptions(1, 0, 0, 0, null),
                classFilter, 0).getValue());
        // Both id fields come back: acct-42 from Account, then base-7 from Base.
        System.out.println("readFieldValues: " + ReflectiveScanner.readFieldValues(Account.class, account,
                new FieldSpec("id")));
        // Only the nearest field is read, giving acct-42.
        System.out.println("readField: " + ReflectiveScanner.readField(Account.class, account, new FieldSpec("id"),
                "none"));
        System.out.println("findStringValue: " + scanner.findStringValue(account, "base-\\d+"));
        System.out.println("findString: " + scanner.findString(Account.class, "v\\d.*"));
        // The patterns are tried in order, so the second is used only when the first finds
        // nothing.
        System.out.println("findFirstString: " + scanner.findFirstString(account,
                new JSONArray(Arrays.asList("nothing", "[a-z]+"))));
    }
}
