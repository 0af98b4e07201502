/*
 * Orders files alphabetically by name, ignoring case, as a FileOrderComparator subclass.
 */
package sia.filetransfer.sharefile.utils.sort;

import java.io.File;

public final class NameComparator extends FileOrderComparator {
    @Override
    public final int compareFiles(File first, File second) {
        // A to Z, ignoring case.
        return first.getName().compareToIgnoreCase(second.getName());
    }
}
