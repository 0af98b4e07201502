package web.server.http.route;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import web.server.http.route.handler.RequestHandler;

/**
 * The routes the web server's "*" handler serves through, asked in the order they were registered.
 */
public final class RouteRegistry {
    private static final List<RequestHandler> handlers = new CopyOnWriteArrayList<RequestHandler>();

    /**
     * Adds a route; a route of the same class registered before is replaced in its place.
     */
    public static synchronized void register(RequestHandler handler) {
        for (int i = 0; i < handlers.size(); i++) {
            if (handlers.get(i).getClass() == handler.getClass()) {
                handlers.set(i, handler);
                return;
            }
        }
        handlers.add(handler);
    }

    /**
     * @return the first route that serves path, or null
     */
    public static RequestHandler lookup(String path) {
        for (RequestHandler handler : handlers) {
            if (handler.matches(path)) {
                return handler;
            }
        }
        return null;
    }
}
