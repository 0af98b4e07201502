/*
 * Orders same-kind files largest first by swapping the operands, while directories still come
 * first.
 */
package sia.filetransfer.sharefile.utils.sort;

import java.io.File;

public final class ReverseSizeComparator extends FileOrderComparator {
    @Override
    public final int compareFiles(File file1, File file2) {
        return Long.valueOf(file2.length()).compareTo(file1.length());
    }
}
