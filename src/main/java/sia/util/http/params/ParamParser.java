/*
 * Splits a form-encoded body on "&" and each pair at its first "=", keeping pairs in arrival
 * order; names and values are URL-decoded as UTF-8 only when decodeEnabled is set.
 */
package sia.util.http.params;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses an application/x-www-form-urlencoded string ("k=v&k2=v2") into a map.
 */
public final class ParamParser {
    // URL-decode names and values
    public boolean decodeEnabled;

    public Map<String, String> parse(String body) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // A null or empty body gives an empty map, not null.
        if (body == null || body.length() == 0) {
            return params;
        }
        for (String pair : body.split("&")) {
            // Empty pieces from "a=1&&b=2" are skipped.
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            // "a" gives name "a" and value ""; "a=b=c" gives name "a" and value "b=c".
            String name = eq == -1 ? pair : pair.substring(0, eq);
            String value = eq == -1 ? "" : pair.substring(eq + 1);
            if (decodeEnabled) {
                name = URLDecoder.decode(name, "UTF-8");
                value = URLDecoder.decode(value, "UTF-8");
            }
            // A repeated name keeps its later value.
            params.put(name, value);
        }
        return params;
    }
}
