/*
 * Serializable bundle of sharing preferences: wifi-only, notifications, auto-delete, device name,
 * save path, language and last update time.
 */
package sia.filetransfer.sharefile.model;

import java.io.Serializable;

public final class ShareSettings implements Serializable {
    public boolean wifiOnly;
    public boolean notifyEnabled;
    public boolean autoDelete;
    public String deviceName;
    public String savePath;
    public String language;
    public long lastUpdated;
}
