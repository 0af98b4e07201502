package sia.filetransfer.sharefile.utils;

import sia.filetransfer.sharefile.utils.picker.SortOrder;

/**
 * View and sort modes of the file picker.
 */
public final class PickerConstants {

    public static final class ViewMode {
        public static final int LIST = 0;
        public static final int GRID = 1;
    }

    public static final class SortMode {
        // 1-based: FileListAdapter looks it up at index NAME - 1 of the sort map.
        public static final int NAME = SortOrder.NAME_ASC;
    }
}
