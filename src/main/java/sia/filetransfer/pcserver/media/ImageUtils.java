/*
 * Turns the image list already held in InitialLoadHandler.imageItems into pages of 20 FileEntry
 * records, caching a MediaStore mini thumbnail for each as a PNG on external storage. Paging state
 * lives in MediaListHandler: maxItems is the shared offset that each call advances, and
 * imageLinksEnabled tells whether items remain past the returned page. The list is not queried
 * here, so imageItems has to be filled before the first call.
 */
package sia.filetransfer.pcserver.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sia.filetransfer.pcserver.handler.InitialLoadHandler;
import sia.filetransfer.pcserver.handler.MediaListHandler;
import sia.filetransfer.pcserver.video.model.FileEntry;

public final class ImageUtils {
    /**
     * Example with 45 images and maxItems at 0: calls return 0–19 (maxItems 20, flag true), 20–39
     * (45 > 40, so maxItems 40, flag true), then 40–44 (45 > 60 fails, so maxItems 45, flag
     * false). Once maxItems equals the list size, further calls return empty lists.
     */
    public static List<FileEntry> getImageList(Context context) {

        List<FileEntry> imgEntry = new ArrayList<>();
        List<FileEntry> imageList;
        int itemsPerPage = 20;

        imageList = InitialLoadHandler.imageItems;

        Log.d("TAG", "ImageUtils : Old file size=" + imageList.size());

        int count;

        // Advance the paging offset; the flag tells whether more images remain
        if (imageList.size() > MediaListHandler.maxItems + itemsPerPage) {
            count = MediaListHandler.maxItems;
            MediaListHandler.imageLinksEnabled = true;
            MediaListHandler.maxItems = MediaListHandler.maxItems + itemsPerPage;
        } else {
            count = MediaListHandler.maxItems;
            MediaListHandler.maxItems = imageList.size();
            MediaListHandler.imageLinksEnabled = false;
        }

        long oId = 0;

        for (int i = count; i < MediaListHandler.maxItems; i++) {

            FileEntry entry = new FileEntry();

            // The id is kept as text in the list but parsed here because getThumbnail takes the
            // original image id as a long.
            String sId = imageList.get(i).id;
            Log.d("", "StringId=" + sId);

            try {
                oId = Long.parseLong(sId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("", "oId==" + oId);
            String title = imageList.get(i).title;

            String temp = Environment.getExternalStorageDirectory().toString() + "/.ws/";
            final String folderName = ".temp";

            // MINI_KIND asks MediaStore for its small thumbnail. It may come back null, in which
            // case nothing is cached but the entry is still added below.
            final Bitmap bm = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), oId, MediaStore.Images.Thumbnails.MINI_KIND, null);
            if (bm != null) {
                Log.d("TAG", "THumbImage==" + bm.toString());
                File file;
                File cacheImage = new File(temp, folderName);
                if (!cacheImage.exists()) {
                    cacheImage.mkdir();
                }

                // Cache files are named <id>_<title>, so two images share a file only if both id
                // and title match. An existing file is reused without being rewritten.
                File newImage = new File(temp + "/" + folderName + "/", oId + "_" + title);
                if (!newImage.exists()) {
                    Log.d("", "Temp not exists");
                    file = new File(cacheImage.getPath(), oId + "_" + title);

                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file.getPath());
                        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                        // PNG is a lossless format, the compression factor (100) is ignored
                    } catch (Exception e) {
                        // A failed write still yields a complete entry with the same fields.
                        // continue skips the second add, and finally still closes the stream.
                        e.printStackTrace();
                        entry.id = String.valueOf(oId);
                        entry.title = title;
                        entry.path = imageList.get(i).path;
                        entry.index = imageList.get(i).index;
                        entry.thumbPath = temp + ".temp/" + oId + "_" + title;
                        entry.type = "Image";
                        imgEntry.add(entry);
                        continue;
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.d("", "Exists==" + oId + "_" + title);
                }
            }
            entry.id = String.valueOf(oId);
            entry.title = title;
            entry.path = imageList.get(i).path;
            entry.index = imageList.get(i).index;
            // thumbPath always points at the cache location, whether or not a file was written
            // there.
            entry.thumbPath = temp + ".temp/" + oId + "_" + title;
            entry.type = "Image";
            imgEntry.add(entry);
        }
        return imgEntry;
    }
}
