/*
 * Parses one form body twice. By default values keep their percent escapes and plus signs, and a
 * key with an empty value or with no equals sign maps to an empty string; with decodeEnabled set,
 * %2F becomes /, %2B becomes + and + becomes a space.
 */
package sia.util.http.params;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParamParserTest {

    @Test
    public void parsesAFormBodyDecodedOnlyWhenAsked() throws Exception {
        String body = "fname=%2Fsd%2Fa%2Bb+c.jpg&itemid=7&empty=&flag";
        ParamParser parser = new ParamParser();
        Map<String, String> raw = new LinkedHashMap<>();
        raw.put("fname", "%2Fsd%2Fa%2Bb+c.jpg");
        raw.put("itemid", "7");
        raw.put("empty", "");
        raw.put("flag", "");
        assertEquals(raw, parser.parse(body));

        parser.decodeEnabled = true;
        raw.put("fname", "/sd/a+b c.jpg");
        assertEquals(raw, parser.parse(body));
    }
}
