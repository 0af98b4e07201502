package web.server.http.route.handler;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;

import sia.filetransfer.pcserver.ServerConfig.ServerSettings;
import sia.filetransfer.pcserver.server.StringWhitelist;

/**
 * The last route: any path no other route serves gets the 404 page.
 */
public final class DefaultRequestHandler implements RequestHandler {

    @Override
    public boolean matches(String path) {
        return true;
    }

    @Override
    public void handle(String path, HttpResponse response) throws IOException {
        sendError(404, response);
    }

    /**
     * Answers status with its page (e.g. 404.html from the web root) when that page is
     * whitelisted and present, else with the bare status number.
     */
    public static void sendError(int status, HttpResponse response) throws IOException {
        String name = status + ".html";
        File page = new File(ServerSettings.rootDir, name);
        if (StringWhitelist.contains(name) && page.isFile()) {
            FileRequestHandler.sendFile(page, response);
        } else {
            response.setEntity(new StringEntity(String.valueOf(status)));
        }
        response.setStatusCode(status);
    }
}
