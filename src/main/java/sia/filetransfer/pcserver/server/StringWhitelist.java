/*
 * Process-wide set of allowed strings. Duplicates collapse, and a lookup is an exact,
 * case-sensitive match. The HashSet is shared by all callers, so adding while other threads read
 * needs outside locking.
 */
package sia.filetransfer.pcserver.server;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class StringWhitelist {
    private static final Set<String> values;

    static {
        values = new HashSet<String>();
    }

    public static void add(final String... values) {
        StringWhitelist.values.addAll(Arrays.asList(values));
    }

    public static boolean contains(final String needle) {
        return StringWhitelist.values.contains(needle);
    }
}
