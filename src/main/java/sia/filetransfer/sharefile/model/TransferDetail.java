package sia.filetransfer.sharefile.model;

/**
 * Plain holder of file details. Every field starts at its Java default.
 */
public final class TransferDetail {
    // album
    public String name;
    public long albumId;
    public String path;
    public String title;
    // duration in ms
    public long duration;
    // file size in bytes
    public long size;
    public boolean checked;
    public long id;
    public String artist;
    public String displayName;
}
