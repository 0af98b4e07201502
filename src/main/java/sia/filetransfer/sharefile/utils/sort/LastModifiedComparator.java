/*
 * Orders same-kind files oldest first; a missing file's lastModified of 0 puts it earliest.
 */
package sia.filetransfer.sharefile.utils.sort;

import java.io.File;

public final class LastModifiedComparator extends FileOrderComparator {
    @Override
    public final int compareFiles(File first, File second) {
        return Long.valueOf(first.lastModified()).compareTo(second.lastModified());
    }
}
