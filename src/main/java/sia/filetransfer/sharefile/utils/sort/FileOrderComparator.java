/*
 * Raw Comparator over File objects that puts directories before regular files and leaves each
 * same-kind pair to a subclass's compareFiles.
 */
package sia.filetransfer.sharefile.utils.sort;

import java.io.File;
import java.util.Comparator;

public abstract class FileOrderComparator implements Comparator {
    FileOrderComparator() {}

    public abstract int compareFiles(File first, File second);

    // Directories are always ordered before regular files.
    public int compareEntries(File f1, File f2) {
        if (f1.isDirectory() && !f2.isDirectory()) {
            return -1;
        } else if (!f1.isDirectory() && f2.isDirectory()) {
            return 1;
        } else {
            // Both are directories or both are regular files, so the subclass decides the order.
            return this.compareFiles(f1, f2);
        }
    }

    @Override
    public int compare(Object first, Object second) {
        // A non-File argument throws ClassCastException here.
        return this.compareEntries((File) first, (File) second);
    }
}
