package sia.filetransfer.sharefile.model;

/**
 * Plain holder of file details. Every field starts at its Java default.
 */
public final class TransferDetail {
    public String name;
    public long size;
    public String deviceId;
    public String senderName;
    public long startTime;
    public long bytesSent;
    public boolean completed;
    public long id;
    public String artist;
    public String displayName;
}
