/*
 * Describes one transferred file by display name, path, size in bytes, last-modified time and a
 * checked flag.
 */
package sia.filetransfer.sharefile.model;

public final class TransferRecord {

    /**
     * id, key and mimeType are private, and only the full constructor sets them.
     */
    private int id;

    private String key;

    // display name
    public String name;

    private String mimeType;

    public String path;

    // size in bytes
    public long size;

    /**
     * Filled from the constructor's time argument.
     */
    public long lastModified;

    public boolean checked;

    public TransferRecord() {
    }

    public TransferRecord(int id, String key, String name, String mimeType, String path, long size, long time) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.mimeType = mimeType;
        this.path = path;
        this.size = size;
        this.lastModified = time;
    }
}
