package sia.filetransfer.sharefile.model;

/**
 * Record of a transferred item. Id, key and mimeType are set only through the full constructor.
 */
public final class TransferRecord {

    private int id;

    private String key;

    // display name
    public String filePath;

    private String mimeType;

    // file path
    public String fileName;

    // size in bytes
    public long modifiedTime;

    // last modified time
    public long fileSize;

    public boolean checked;

    public TransferRecord() {
    }

    public TransferRecord(int id, String key, String name, String mimeType, String path, long size, long time) {
        this.id = id;
        this.key = key;
        this.filePath = name;
        this.mimeType = mimeType;
        this.fileName = path;
        this.modifiedTime = size;
        this.fileSize = time;
    }
}
