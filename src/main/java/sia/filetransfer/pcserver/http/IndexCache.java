package sia.filetransfer.pcserver.http;

import java.util.HashMap;
import java.util.Map;

/**
 * Class represents map with indexes
 */
public final class IndexCache {

    private static Map<String, Integer> indexes = new HashMap<String, Integer>();

    /**
     * Retrieve an index from Map
     *
     * @param key String
     * @return index or -1 (if index not found)
     */
    public static int getIndex(String key) {
        // A missing key and a key mapped to null both give -1.
        Integer index = indexes.get(key);
        if (index == null) {
            return -1;
        } else {
            return index;
        }
    }

    /**
     * Clears all indexes
     */
    public static void clearIndexes() {
        indexes.clear();
    }
}
