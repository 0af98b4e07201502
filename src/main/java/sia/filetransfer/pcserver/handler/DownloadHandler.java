package sia.filetransfer.pcserver.handler;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

import sia.filetransfer.pcserver.ServerConfig.ServerSettings;
import sia.util.http.params.ParamParser;
import web.server.http.route.handler.FileRequestHandler;

/**
 * /dodownload?fname=path: the file's bytes as an attachment; 503 when downloads are off.
 */
public final class DownloadHandler implements HttpRequestHandler {
    private String rootDir;
    Context context;

    public DownloadHandler(final String rootDir, Context context) {
        this.rootDir = rootDir;
        this.context = context;
    }

    @Override
    public final void handle(HttpRequest request, HttpResponse response,
                             HttpContext httpContext) throws IOException {
        if (!ServerSettings.allowDownload) {
            Log.d("TAG", "DownloadHandler : ALLOW_DOWNLOAD is false");
            response.setStatusCode(503);
            return;
        }
        final String uri = request.getRequestLine().getUri();
        final int query = uri.indexOf('?');
        ParamParser paramParser = new ParamParser();
        paramParser.decodeEnabled = true;
        final Map<String, String> params = paramParser.parse(query == -1 ? "" : uri.substring(query + 1));
        final String fname = params.get("fname");
        if (fname == null) {
            response.setStatusCode(400);
            return;
        }
        final File file = new File(this.rootDir, fname);
        Log.d("TAG", "DownloadHandler : file=" + file);
        if (!file.isFile()) {
            throw new IOException("File not found >>> '" + file.getPath() + "'");
        }
        FileRequestHandler.sendFile(file, response);
        response.addHeader("Content-Disposition", "attachment; filename*=UTF-8''"
                + URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20"));
    }
}
