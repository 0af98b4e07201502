package sia.filetransfer.pcserver.handler;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

import web.server.http.route.RouteRegistry;
import web.server.http.route.handler.DefaultRequestHandler;
import web.server.http.route.handler.RequestHandler;

/**
 * "*": every other GET is served through the routes of RouteRegistry (the page's files, files by
 * path, the error pages); other methods get 403.
 */
public final class FileBrowserHandler implements HttpRequestHandler {
    private String rootDir;
    Context context;

    public FileBrowserHandler(final String rootDir, Context context) {
        this.rootDir = rootDir;
        this.context = context;
    }

    @Override
    public final void handle(HttpRequest request, HttpResponse response,
                             HttpContext httpContext) throws IOException {
        final String method = request.getRequestLine().getMethod();
        if (!"GET".equalsIgnoreCase(method) && !"HEAD".equalsIgnoreCase(method)) {
            DefaultRequestHandler.sendError(403, response);
            return;
        }
        String uri = request.getRequestLine().getUri();
        final int query = uri.indexOf('?');
        if (query != -1) {
            uri = uri.substring(0, query);
        }
        final String path = Uri.decode(uri);
        Log.d("TAG", "FileBrowserHandler : path=" + path);
        final RequestHandler route = RouteRegistry.lookup(path);
        if (route == null) {
            DefaultRequestHandler.sendError(404, response);
        } else {
            route.handle(path, response);
        }
    }
}
