/*
 * Builds lists of FileEntry records for the device's videos from the Android MediaStore, and
 * counts them. loadAllVideos reads every video row into entries with formatted size and duration,
 * then resets selectionState to "false" for each list position. loadNextPage walks the list in
 * InitialLoadHandler.movieItems 20 at a time, using MediaListHandler.limit as the shared paging
 * cursor and movieLinksEnabled as the "more pages" flag. It also writes PNG thumbnails into a
 * .temp folder under external storage. Calls are ordered through that shared static state, so each
 * call to loadNextPage advances the page.
 */
package sia.filetransfer.pcserver.media;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sia.filetransfer.pcserver.ServerConfig;
import sia.filetransfer.pcserver.handler.InitialLoadHandler;
import sia.filetransfer.pcserver.handler.MediaListHandler;
import sia.filetransfer.pcserver.video.model.FileEntry;

/**
 * Class provides video utils
 */
public final class VideoUtils {

    /**
     * Formats with two decimals, e.g. 1536 bytes / 1024.0 gives "1.50", shown as "1.50 KB".
     */
    public static DecimalFormat sizeFormat = new DecimalFormat("0.00");

    /**
     * Keys are list indexes as strings ("0", "1", ...). loadAllVideos only adds or overwrites
     * entries here; it never removes them.
     */
    public static HashMap<String, String> selectionState = new HashMap<>();

    /**
     * Get count
     * @param context Context
     * @return String
     */
    public static String countVideos(Context context) {
        // The provider computes count(_id) itself, so the cursor holds one row with one column.
        String[] projection = {
                "count(" + MediaStore.Video.Media._ID + ")"
        };

        // With no selection, every video under the external content URI is counted.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                null, // selection (WHERE clause)
                null, // selection args
                null
        );

        cursor.moveToFirst();
        // Reads the single count value and returns it as a decimal string.
        String count = String.valueOf(cursor.getInt(0));
        cursor.close();
        return count;
    }

    /**
     * Loads next page of videos
     *
     * @return list of videos
     */
    public static List<FileEntry> loadNextPage() {
        List<FileEntry> videoList = new ArrayList<FileEntry>();
        List<FileEntry> itemsList = InitialLoadHandler.movieItems;//Get Movies items
        FileEntry file = null;
        // MediaListHandler.limit is the index after the last item already served, so it is also
        // the start of this page.
        int first = MediaListHandler.limit;

        // Strict comparison; trace with 50 items: limit 0 → items 0–19, limit 20, links on; then
        // items 20–39, limit 40; then 50 > 60 fails → items 40–49, limit 50, links off. Once limit
        // equals the size, later calls return an empty list.
        if (itemsList.size() > (MediaListHandler.limit + 20)) {
            first = MediaListHandler.limit;
            MediaListHandler.movieLinksEnabled = true;
            MediaListHandler.limit += 20;
        } else {
            first = MediaListHandler.limit;
            MediaListHandler.limit = itemsList.size();
            MediaListHandler.movieLinksEnabled = false;
        }

        Log.d("Tag", "VideoUtils : VideoListSize=" + itemsList.size());
        Log.d("Tag", "VideoUtils : first index=" + first + "last index=" + MediaListHandler.limit);
        for (int i = first; i < MediaListHandler.limit; i++) {
            file = new FileEntry();
            String currentPath = itemsList.get(i).path;
            String itemName = itemsList.get(i).title;
            String wsDir = Environment.getExternalStorageDirectory().toString() + "/.ws/";
            long id = Long.parseLong(itemsList.get(i).id);

            // A MINI_KIND thumbnail is made from the video file; when it is null nothing is
            // written, but the item is still listed below with the same thumbPath.
            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(currentPath,
                    MediaStore.Video.Thumbnails.MINI_KIND);

            if (thumbnail != null) {
                Log.d("TAG", "VideoUtils : THumbImage==" + thumbnail.toString());
                File dir = new File(wsDir, ".temp");
                if (!dir.exists())
                    dir.mkdir();

                // The cached thumbnail name is "<id>_<title>". An existing file is reused and not
                // rewritten.
                File f = new File(wsDir + "/.temp/", id + "_" + itemName);
                if (!f.exists()) {
                    Log.d("", "VideoUtils : Temp not exists");
                    File resultFile = new File(dir.getPath(), id + "_" + itemName);

                    try {
                        FileOutputStream ostream = new FileOutputStream(resultFile.getPath());
                        try {
                            // PNG is lossless, so the 100 quality value has no effect on the
                            // output.
                            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                            try {
                                ostream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            // If compressing fails, the item is still listed with a thumbPath
                            // naming the file that may be incomplete.
                            e.printStackTrace();
                            file.thumbPath = wsDir + ".temp/" + id + "_" + itemName;
                            file.title = itemName;
                            file.path = currentPath;
                            file.id = String.valueOf(id);
                            file.position = itemsList.get(i).position;
                            file.category = "Movie";
                            videoList.add(file);
                            // already listed: go on with the next item
                            continue;
                        } catch (Throwable t) {
                            // Other throwables are only logged and fall through to the common
                            // listing code after the if block.
                            t.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        file.thumbPath = wsDir + ".temp/" + id + "_" + itemName;
                        file.title = itemName;
                        file.path = currentPath;
                        file.id = String.valueOf(id);
                        file.position = itemsList.get(i).position;
                        file.category = "Movie";
                        videoList.add(file);
                        // already listed: go on with the next item
                        continue;
                    }
                } else {
                    Log.d("", "VideoUtils : Exists==" + id + "_" + itemName);
                }
            }
            // Common path for items whose thumbnail was written, already cached, or could not be
            // made.
            file.thumbPath = wsDir + ".temp/" + id + "_" + itemName;
            file.title = itemName;
            file.path = currentPath;
            file.id = String.valueOf(id);
            file.position = itemsList.get(i).position;
            file.category = "Movie";
            videoList.add(file);
        }
        return videoList;
    }

    /**
     * Loads all videos
     *
     * @param context Context
     * @return list of videos
     */
    public static List<FileEntry> loadAllVideos(Context context) {
        // A null projection returns all columns; each getColumnIndexOrThrow below throws
        // IllegalArgumentException if a column is absent.
        List<FileEntry> videoList = new ArrayList<FileEntry>();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, // projection
                null, // selection (WHERE clause)
                null, // selection args
                null  // sort order (An SQL ORDER BY clause without the ORDER BY keyword)
        );

        int columnIndexID = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
        int columnIndexTitle = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
        int albumColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.ALBUM);
        int artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.ARTIST);
        int displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME);
        int mimeTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE);
        int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
        int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION);
        int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE);

        // Position follows cursor row order, starting at 0, so it matches the entry's index in
        // videoList.
        int currentPosition = 0;

        while(cursor.moveToNext()) {
            /*Retrieve the video details.*/
            int videoId = cursor.getInt(columnIndexID);
            String videoTitle = cursor.getString(columnIndexTitle);
            String videoAlbum = cursor.getString(albumColumn);
            String videoArtist = cursor.getString(artistColumn);
            String videoDisplayName = cursor.getString(displayNameColumn);
            String videoMimeType = cursor.getString(mimeTypeColumn);
            String currentPath = cursor.getString(pathColumn);
            long currentSize = cursor.getLong(sizeColumn);



            /*Create a new video item and fill it with details.*/
            FileEntry vItem = new FileEntry();
            vItem.position = currentPosition;
            vItem.id = String.valueOf(videoId);
            vItem.title = videoTitle;

            vItem.path = currentPath;

            // Integer division picks the unit. For example, 1,610,612,736 bytes gives 1536 MB >
            // 1024, so "1.50 GB". Exactly 1 GB gives 1024, which is not > 1024, so "1024.00 MB".
            // 2048 bytes gives "2.00 KB", and 1024 bytes gives "1024 B".
            if (currentSize / (1024 * 1024) > 1024) {
                vItem.sizeText = sizeFormat.format(currentSize / 1024.0 / 1024.0 / 1024.0) + " GB";
            } else if (currentSize / 1024 > 1024) {
                vItem.sizeText = sizeFormat.format(currentSize / 1024.0 / 1024.0) + " MB";
            } else if (currentSize > 1024) {
                vItem.sizeText = sizeFormat.format(currentSize / 1024.0) + " KB";
            } else {
                vItem.sizeText = currentSize + " B";
            }

            vItem.artist = videoArtist;

            // The MediaStore DURATION column holds milliseconds and is passed straight to the
            // formatter.
            vItem.duration = MusicUtils.formatDuration(cursor.getInt(durationColumn));

            vItem.isVideo = true;

            // These flags are only ever set to true here; when a setting is off, the entry keeps
            // its default value.
            if (ServerConfig.ServerSettings.allowDownload) {
                vItem.downloadable = true;
            }
            if (ServerConfig.ServerSettings.allowDelete) {
                vItem.deletable = true;
            }

            // No thumbnail is made here, so the entry carries an empty thumbnail path.
            vItem.thumbPath = "";

            videoList.add(vItem);

            currentPosition++;
        }

        // Defined False  Selection state To all Items
        for(int i = 0; i<videoList.size();i++){
            // Selection keys are the list indexes, so entry i maps to key String.valueOf(i).
            String position = String.valueOf(i);
            selectionState.put(position,"false");
        }

        cursor.close();

        return videoList;
    }

}
