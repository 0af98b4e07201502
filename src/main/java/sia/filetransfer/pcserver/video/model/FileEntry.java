package sia.filetransfer.pcserver.video.model;

import android.graphics.Bitmap;

/**
 * One listed item (image, app, music or movie). Gson turns the fields into the page's JSON keys.
 */
public final class FileEntry {
    public String id;
    public String title;
    public String path;
    public String fileName;
    public String thumbPath;
    // only used while the app list is built, never sent
    public transient Bitmap thumbnail;
    public String size;
    public String type;
    public int index;
    public boolean visible;
    public boolean canDownload;
    public boolean canDelete;
    public String duration;
    public String artist;
    public int position;
    public String category;
    public String sizeText;
    public boolean isVideo;
    public boolean downloadable;
    public boolean deletable;
}
