package sia.filetransfer.sharefile.model;

/**
 * Plain holder of file details. Every field starts at its Java default.
 */
public final class TransferDetail {
    public String name;
    public long size;
    public String path;
    public String mimeType;
    public long createdAt;
    public long modifiedAt;
    public boolean selected;
    public long transferred;
    public String folder;
    public String extra;
}
