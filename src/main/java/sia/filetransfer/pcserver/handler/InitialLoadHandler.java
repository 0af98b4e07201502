package sia.filetransfer.pcserver.handler;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

import sia.filetransfer.pcserver.media.VideoUtils;
import sia.filetransfer.pcserver.video.model.FileEntry;

/**
 * /doinitialload: loads the image and movie lists and rewinds the three lists, so that /doload
 * pages each of them from the start.
 */
public final class InitialLoadHandler implements HttpRequestHandler {
    public static List<FileEntry> imageItems = new ArrayList<>();
    public static List<FileEntry> movieItems = new ArrayList<>();
    private String rootDir;
    Context context;

    public InitialLoadHandler(final String rootDir, Context context) {
        this.rootDir = rootDir;
        this.context = context;
    }

    // The lists are loaded by /doinitialload; a page of them needs nothing more.
    public static void selectImages() {
    }

    public static void selectApps() {
    }

    public static void selectMovies() {
    }

    /**
     * Every image of MediaStore with its id, title, path and position.
     */
    private static List<FileEntry> loadAllImages(Context context) {
        List<FileEntry> images = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATA},
                null, null, null);
        if (cursor == null) {
            return images;
        }
        while (cursor.moveToNext()) {
            FileEntry entry = new FileEntry();
            entry.id = String.valueOf(cursor.getLong(0));
            entry.title = cursor.getString(1);
            entry.path = cursor.getString(2);
            entry.index = images.size();
            images.add(entry);
        }
        cursor.close();
        return images;
    }

    @Override
    public final void handle(HttpRequest request, HttpResponse response,
                             HttpContext httpContext) throws IOException {
        imageItems = loadAllImages(this.context);
        movieItems = VideoUtils.loadAllVideos(this.context);
        Log.d("TAG", "InitialLoadHandler : images=" + imageItems.size() + " movies=" + movieItems.size());

        // page offsets of images, apps and movies back to the start, and their links on
        MediaListHandler.maxItems = 0;
        MediaListHandler.defaultStatus = 0;
        MediaListHandler.limit = 0;
        MediaListHandler.imageLinksEnabled = true;
        MediaListHandler.appLinksEnabled = true;
        MediaListHandler.movieLinksEnabled = true;

        Map<String, Integer> counts = new HashMap<>();
        counts.put("images", imageItems.size());
        counts.put("movies", movieItems.size());
        response.setStatusCode(200);
        response.setEntity(new StringEntity(new Gson().toJson(counts), "UTF-8"));
    }
}
