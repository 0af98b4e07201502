package sia.filetransfer.pcserver.http;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.util.EntityUtils;
import sia.util.http.params.ParamParser;

/**
 * Class contains useful methods for handling requests
 */
public final class RequestUtils {

    /**
     * Checks request type
     *
     * @param session HTTP session
     * @return boolean value indicates whether request is POST type
     */
    public static boolean isPost(HttpRequest session) {
        // The comparison ignores case, so "post" also counts as POST.
        return "POST".equalsIgnoreCase(session.getRequestLine().getMethod());
    }

    /**
     * Parse an URL query into key-value params
     *
     * @param session HTTP session
     * @return Map of key values
     * @throws IOException
     */
    public static Map<String, String> parsePostParams(HttpRequest session)
            throws IOException {

        // The whole body is read into one string before parsing.
        ParamParser paramParser = new ParamParser();
        paramParser.decodeEnabled = true;
        return paramParser.parse(readBody(session));
    }

    /**
     * Read HTTP request body into a String
     *
     * @param session HTTP session
     * @return HTTP body
     * @throws IOException
     */
    private static String readBody(HttpRequest session) throws IOException {
        // Throws ClassCastException if the session is not an HttpEntityEnclosingRequest.
        return EntityUtils.toString(((HttpEntityEnclosingRequest) session).getEntity());
    }
}
