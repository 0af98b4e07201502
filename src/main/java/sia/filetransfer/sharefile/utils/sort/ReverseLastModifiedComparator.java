package sia.filetransfer.sharefile.utils.sort;

import java.io.File;

public final class ReverseLastModifiedComparator extends FileOrderComparator {
    @Override
    public final int compareFiles(File first, File second) {
        // Operands are swapped compared with LastModifiedComparator, so the newest file comes first.
        return Long.valueOf(second.lastModified()).compareTo(first.lastModified());
    }
}
