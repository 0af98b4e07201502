/*
 * Orders same-kind files smallest first by byte length, and equal sizes compare as 0.
 */
package sia.filetransfer.sharefile.utils.sort;

import java.io.File;

public final class SizeComparator extends FileOrderComparator {
    @Override
    public final int compareFiles(File first, File second) {
        return Long.valueOf(first.length()).compareTo(second.length());
    }
}
