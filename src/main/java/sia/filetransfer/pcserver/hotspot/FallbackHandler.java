package sia.filetransfer.pcserver.hotspot;

import android.content.Context;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

import com.share.transfer.receive.sender.R;

/**
 * "*" of the hotspot invite server: a page that downloads this app's APK through /dodownload.
 */
final class FallbackHandler implements HttpRequestHandler {
    private String rootDir;
    Context context;

    FallbackHandler(final String rootDir, Context context) {
        this.rootDir = rootDir;
        this.context = context;
    }

    @Override
    public final void handle(HttpRequest request, HttpResponse response,
                             HttpContext httpContext) throws IOException {
        final String appName = context.getString(R.string.app_name);
        final String apk = context.getApplicationInfo().sourceDir;
        final String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + appName + "</title></head>"
                + "<body><h1>" + appName + "</h1><p><a href=\"/dodownload?fname=" + URLEncoder.encode(apk, "UTF-8")
                + "\">Download " + appName + ".apk</a></p></body></html>";
        response.setStatusCode(200);
        response.setEntity(new StringEntity(page, ContentType.create("text/html", "UTF-8")));
    }
}
