package sia.filetransfer.pcserver.handler;

import android.content.Context;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * /doupload: uploads are not taken; the request is answered with an empty 200.
 */
public final class NoOpHandler implements HttpRequestHandler {
    private String rootDir;
    Context context;

    public NoOpHandler(final String rootDir, Context context) {
        this.rootDir = rootDir;
        this.context = context;
    }

    @Override
    public final void handle(HttpRequest request, HttpResponse response,
                             HttpContext httpContext) {
        response.setStatusCode(200);
    }
}
