package sia.filetransfer.sharefile.utils.sort;

import sia.filetransfer.sharefile.utils.picker.SortOrder;

public final class SortSwitchMaps {
    public static final class SortModeMap {
        public static final int[] indexMap;
        static {
            // Sized by the number of SortOrder values; slots not set below stay 0.
            indexMap = new int[SortOrder.values().length];
            // The index is the constant minus one, so FIRST maps to 1 through FIFTH to 5.
            indexMap[SortOrder.FIRST - 1] = 1;
            indexMap[SortOrder.SECOND - 1] = 2;
            indexMap[SortOrder.THIRD - 1] = 3;
            indexMap[SortOrder.FOURTH - 1] = 4;
            indexMap[SortOrder.FIFTH - 1] = 5;
        }
    }
}
