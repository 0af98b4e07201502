/*
 * Serves files under ServerSettings.rootDir by URL path. matches accepts a path only when it names
 * an existing regular file whose canonical path lies inside the canonical root, and handle sends
 * that same file through FileRequestHandler.sendFile.
 */
package web.server.http.route.handler;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;

import sia.filetransfer.pcserver.ServerConfig.ServerSettings;

/**
 * Serves the web page's files, copied from the "ws" assets to ServerSettings.rootDir; "/" is the
 * index page.
 */
public final class AssetRequestHandler implements RequestHandler {
    private final Context context;

    public AssetRequestHandler(Context context) {
        this.context = context;
    }

    private static File resolve(String path) {
        // "/" maps to index.html; any other path is taken relative to the root.
        return new File(ServerSettings.rootDir, path.equals("/") ? "index.html" : path);
    }

    @Override
    public boolean matches(String path) {
        File file = resolve(path);
        try {
            // Canonical paths resolve ".." and symlinks. The trailing separator keeps a sibling
            // such as "/x/rootother/a" from passing the prefix test for root "/x/root".
            String root = new File(ServerSettings.rootDir).getCanonicalPath() + File.separator;
            return file.isFile() && file.getCanonicalPath().startsWith(root);
        } catch (IOException e) {
            // A path that can't be resolved is not served here.
            return false;
        }
    }

    @Override
    public void handle(String path, HttpResponse response) throws IOException {
        FileRequestHandler.sendFile(resolve(path), response);
    }
}
