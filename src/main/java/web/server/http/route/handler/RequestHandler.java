package web.server.http.route.handler;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * A route of the web server's "*" handler: it tells whether it serves a URL path and answers it.
 */
public interface RequestHandler {
    /**
     * @param path the decoded URL path, without the query string
     */
    boolean matches(String path);

    void handle(String path, HttpResponse response) throws IOException;
}
