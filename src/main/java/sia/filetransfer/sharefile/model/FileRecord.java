package sia.filetransfer.sharefile.model;

/**
 * File entry. Id, key, mimeType, extension and modified are set only by the full constructor, so
 * the no-argument form leaves them at defaults.
 */
public final class FileRecord {

    private int id;

    private String key;

    // album (folder name)
    public String filePath;

    private String mimeType;

    // display name
    public String fileName;

    private long modified;

    private String extension;

    // file path
    public String folder;

    // size in bytes
    public long modifiedTime;
    public boolean checked;

    public FileRecord() {
    }

    /**
     * Size comes before modified, and both are long, so swapping them still compiles.
     */
    public FileRecord(int id, String key, String name, String mimeType, String path, String extension, String date, long size, long modified) {
        this.id = id;
        this.key = key;
        this.filePath = name;
        this.mimeType = mimeType;
        this.fileName = path;
        this.extension = extension;
        this.folder = date;
        this.modifiedTime = size;
        this.modified = modified;
    }

}
