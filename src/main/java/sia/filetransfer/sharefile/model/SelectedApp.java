/*
 * Serializable description of an app picked for sending: ids, names, icon path, version, install
 * time, sort order and a selected flag.
 */
package sia.filetransfer.sharefile.model;

import java.io.Serializable;

public final class SelectedApp implements Serializable {
    public int id;
    public String name;
    public String label;
    public String packageName;
    public String iconPath;
    public int versionCode;
    public boolean system;
    public long installTime;
    public int sortOrder;
    public boolean selected;

    /**
     * Two entries are equal when id, name and packageName all match; the other fields are ignored.
     */
    public final boolean equals(Object obj) {
        SelectedApp selectedApp = (SelectedApp) obj;
        return selectedApp.id == this.id && selectedApp.name.equals(this.name) && selectedApp.packageName.equals(this.packageName);
    }
}
