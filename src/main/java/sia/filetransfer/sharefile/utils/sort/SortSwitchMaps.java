package sia.filetransfer.sharefile.utils.sort;

import sia.filetransfer.sharefile.utils.picker.SortOrder;

public final class SortSwitchMaps {
    public static final class SortModeMap {
        public static final int[] indexMap;
        static {
            // Sized by the number of SortOrder values; slots not set below stay 0.
            indexMap = new int[SortOrder.values().length];
            // The index is the constant minus one, so NAME_ASC maps to 1 through DATE_DESC to 5.
            indexMap[SortOrder.NAME_ASC - 1] = 1;
            indexMap[SortOrder.SIZE_ASC - 1] = 2;
            indexMap[SortOrder.SIZE_DESC - 1] = 3;
            indexMap[SortOrder.DATE_ASC - 1] = 4;
            indexMap[SortOrder.DATE_DESC - 1] = 5;
        }
    }
}
