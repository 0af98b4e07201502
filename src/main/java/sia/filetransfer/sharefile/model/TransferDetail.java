package sia.filetransfer.sharefile.model;

/**
 * Plain holder of file details. Every field starts at its Java default.
 */
public final class TransferDetail {
    // album
    public String name;
    // album id
    public long size;
    // file path
    public String deviceId;
    // title
    public String senderName;
    // duration in ms
    public long startTime;
    // file size in bytes
    public long bytesSent;
    public boolean completed;
    public long id;
    public String artist;
    public String displayName;
}
