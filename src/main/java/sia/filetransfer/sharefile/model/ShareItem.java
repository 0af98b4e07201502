/*
 * Describes one shareable entry by name, path, description, count and several string fields, with
 * equality depending only on path and name.
 */
package sia.filetransfer.sharefile.model;

public final class ShareItem {
    public String name;
    public String path;
    public String description;
    public int count;
    public String extra;
    public String iconPath, title, version, id;

    /**
     * Both checks are null-safe: two items with null paths and name "a" are equal, while items
     * with equal names but different paths are not.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ShareItem)) {
            return false;
        }
        ShareItem shareItem = (ShareItem) obj;
        String path = this.path;
        if (path == null ? shareItem.path != null : !path.equals(shareItem.path)) {
            return false;
        }
        String name = this.name;
        String otherName = shareItem.name;
        if (name == null) {
            if (otherName == null) {
                return true;
            }
        } else if (name.equals(otherName)) {
            return true;
        }
        return false;
    }
}
