package sia.filetransfer.sharefile.model;

/**
 * File entry. Id, title, artist, mimeType and duration are set only by the full constructor, so
 * the no-argument form leaves them at defaults.
 */
public final class FileRecord {

    private int id;

    private String title;

    // album (folder name)
    public String album;

    private String artist;

    // display name
    public String fileName;

    private long duration;

    private String mimeType;

    public String path;

    // size in bytes
    public long size;
    public boolean checked;

    public FileRecord() {
    }

    /**
     * Size comes before duration, and both are long, so swapping them still compiles.
     */
    public FileRecord(int id, String title, String album, String artist, String fileName, String mimeType, String path, long size, long duration) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.path = path;
        this.size = size;
        this.duration = duration;
    }

}
