/*
 * Answers POST requests whose "requestfor" parameter names a media list: imageLnk, appLnk or
 * movieLnk. It replies with that list serialised to JSON by Gson. Each list is gated by a static
 * switch shared across all instances. A disabled list or a missing parameter answers "0" with
 * status 200. Non-POST requests get 403, and a disabled listing switch gets 503.
 */
package sia.filetransfer.pcserver.handler;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

import com.google.gson.Gson;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

import sia.filetransfer.pcserver.ServerConfig.ServerSettings;
import sia.filetransfer.pcserver.media.AppUtils;
import sia.filetransfer.pcserver.media.ImageUtils;
import sia.filetransfer.pcserver.media.VideoUtils;
import sia.filetransfer.pcserver.http.RequestUtils;
import sia.filetransfer.pcserver.server.source.FileSource;

public final class MediaListHandler implements HttpRequestHandler {
    /**
     * These static fields are shared by every instance and request. The boolean switches default
     * to false, in which case the matching list answers "0".
     */
    public static int defaultStatus;
    public static boolean appLinksEnabled;
    public static boolean imageLinksEnabled;
    public static boolean movieLinksEnabled;
    public static int maxItems;
    public static int limit;
    private FileSource source;
    private String dirPath;
    Context context;

    public MediaListHandler(final String dirPath, Context context) {
        this.source = FileSource.FileSourceType.DEFAULT;
        this.dirPath = dirPath;
        this.context = context;
    }

    @Override
    public final void handle(HttpRequest request, HttpResponse response,
                        HttpContext httpContext) throws IOException {

        Log.d("TAG", "Deleting....");
        int status;
        // status is used only on the 503 and 403 paths. The POST path sets its own status and
        // returns early.
        if (!ServerSettings.allowList) {
            Log.d("TAG", "list not allowed");
            status = 503;
        } else if (RequestUtils.isPost(request)) {
            String requestedList = null;
            final Map params = RequestUtils.parsePostParams(request);

            requestedList = (String) params.get("requestfor");

            Log.d("TAG", "imageList==" + requestedList);
            StringEntity httpEntity = null;
            response.setStatusCode(200);
            // A request without the parameter still gets 200, with "0" as the body.
            if (requestedList == null) {
                httpEntity = new StringEntity("0");
            } else if (requestedList.equals("imageLnk")) {
                if (MediaListHandler.imageLinksEnabled) {
                    // InitialLoadHandler.selectImages() runs before the list is built. The same
                    // pattern applies for apps and movies below.
                    InitialLoadHandler.selectImages();
                    final Gson gson = new Gson();
                    httpEntity = new StringEntity(gson.toJson(ImageUtils.getImageList(this.context)), "UTF-8");
                } else {
                    httpEntity = new StringEntity("0");
                }
            } else if (requestedList.equals("appLnk")) {
                if (MediaListHandler.appLinksEnabled) {
                    InitialLoadHandler.selectApps();
                    // Any Throwable from building the app batch is caught. The status then becomes
                    // 500, and the entity stays null.
                    try {
                        final Gson gson = new Gson();
                        httpEntity = new StringEntity(gson.toJson(AppUtils.getAppBatch(this.context)), "UTF-8");
                    } catch (Throwable t) {
                        t.printStackTrace();
                        response.setStatusCode(500);
                    }
                } else {
                    httpEntity = new StringEntity("0");
                }
            } else if (requestedList.equals("movieLnk")) {
                if (MediaListHandler.movieLinksEnabled) {
                    InitialLoadHandler.selectMovies();
                    final Gson gson = new Gson();
                    httpEntity = new StringEntity(gson.toJson(VideoUtils.loadNextPage()), "UTF-8");
                } else {
                    httpEntity = new StringEntity("0");
                }
            }
            // An unrecognised requestfor value leaves httpEntity null, so the reply is a 200 with
            // no body.
            response.setEntity(httpEntity);
            return;
        } else {
            Log.d("TAG", "delete not PostMethod");
            // Non-POST requests are refused here, as in DeleteHandler.
            status = 403;
        }
        response.setStatusCode(status);
    }
}
