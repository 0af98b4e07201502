/*
 * Serves any existing regular file by its absolute device path. matches only checks that the path
 * names a file. sendFile, also used by the asset and error routes, sets status 200 and a
 * FileEntity whose content type comes from contentType.
 */
package web.server.http.route.handler;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;

import sia.filetransfer.pcserver.util.AppInstance;

/**
 * Serves a file of the device by its absolute path (media items, cached thumbnails).
 */
public final class FileRequestHandler implements RequestHandler {
    private final Context context;

    public FileRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean matches(String path) {
        // Directories and missing paths don't match, so the lookup moves on to later routes.
        return new File(path).isFile();
    }

    @Override
    public void handle(String path, HttpResponse response) throws IOException {
        sendFile(new File(path), response);
    }

    public static void sendFile(File file, HttpResponse response) {
        // DefaultRequestHandler.sendError sets its own status after this call, so 200 is
        // overridden there.
        response.setStatusCode(200);
        response.setEntity(new FileEntity(file, ContentType.parse(contentType(file))));
    }

    public static String contentType(File file) {
        String extension = AppInstance.getFileExtension(file);
        // Web page types get an explicit UTF-8 charset, and APKs get the package-archive type so
        // browsers offer installation.
        if (extension.equals("html") || extension.equals("htm")) {
            return "text/html; charset=UTF-8";
        } else if (extension.equals("js")) {
            return "application/javascript; charset=UTF-8";
        } else if (extension.equals("css")) {
            return "text/css; charset=UTF-8";
        } else if (extension.equals("apk")) {
            return "application/vnd.android.package-archive";
        }
        // Other names use the JDK's name-based table, e.g. "a.jpg" gives "image/jpeg". A name it
        // doesn't know, or one with no extension, falls back to octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type != null ? type : "application/octet-stream";
    }
}
