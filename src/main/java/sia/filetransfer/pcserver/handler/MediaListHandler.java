package sia.filetransfer.pcserver.handler;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

import org.a.b.g.i;
import org.a.b.n;
import org.a.b.q;

import sia.filetransfer.pcserver.ServerConfig.ServerSettings;
import sia.filetransfer.pcserver.media.AppUtils;
import sia.filetransfer.pcserver.media.ImageUtils;
import sia.filetransfer.pcserver.media.VideoUtils;
import sia.filetransfer.pcserver.http.RequestUtils;
import sia.filetransfer.pcserver.server.source.FileSource;

public final class MediaListHandler implements i {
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
    public final void a(n request, q response,
                        org.a.b.g.d httpContext) throws IOException {

        Log.d("TAG", "Deleting....");
        int status;
        if (!ServerSettings.allowDelete) {
            Log.d("TAG", "delete not allowed");
            status = 503;
        } else if (RequestUtils.isPost(request)) {
            new RequestUtils();
            String imageList = null;
            final Map params = RequestUtils.parsePostParams(request);

            imageList = (String) params.get("requestfor");

            Log.d("TAG", "imageList==" + imageList);
            org.a.b.b.i httpEntity = null;
            response.a(200);
            if (imageList == null) {
                httpEntity = new org.a.b.b.i("0");
            } else if (imageList.equals("imageLnk")) {
                if (MediaListHandler.imageLinksEnabled) {
                    InitialLoadHandler.selectImages();
                    final com.google.a.e gson = new com.google.a.e();
                    httpEntity = new org.a.b.b.i(gson.a(ImageUtils.getImageList(this.context)));
                } else {
                    httpEntity = new org.a.b.b.i("0");
                }
            } else if (imageList.equals("appLnk")) {
                if (MediaListHandler.appLinksEnabled) {
                    InitialLoadHandler.selectApps();
                    try {
                        final com.google.a.e gson2 = new com.google.a.e();
                        httpEntity = new org.a.b.b.i(gson2.a(AppUtils.getAppBatch(this.context)));
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                } else {
                    httpEntity = new org.a.b.b.i("0");
                }
            } else if (imageList.equals("movieLnk")) {
                if (MediaListHandler.movieLinksEnabled) {
                    InitialLoadHandler.selectMovies();
                    final com.google.a.e gson3 = new com.google.a.e();
                    httpEntity = new org.a.b.b.i(gson3.a(VideoUtils.loadNextPage()));
                } else {
                    httpEntity = new org.a.b.b.i("0");
                }
            }
            response.a(httpEntity);
            return;
        } else {
            Log.d("TAG", "delete not PostMethod");
            status = 403;
        }
        response.a(status);
    }
}
