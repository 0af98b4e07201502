package sia.filetransfer.sharefile.model;

import java.io.Serializable;

/**
 * Serializable set of flags and file fields. Every field starts at its Java default.
 */
public final class ShareSettings implements Serializable {
    public boolean enabled;
    public boolean shown;
    public boolean selected;
    public String name;
    public String path;
    public String type;
    public long size;
}
