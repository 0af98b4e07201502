package sia.filetransfer.sharefile.utils.sort;

import java.io.File;

public final class ReverseNameComparator extends FileOrderComparator {
    @Override
    public final int compareFiles(File first, File second) {
        // Operands are swapped compared with NameComparator, so Z comes first.
        return second.getName().compareToIgnoreCase(first.getName());
    }
}
