package sia.filetransfer.sharefile.utils.picker;

/**
 * The file list's sort orders. SortSwitchMaps maps NAME_ASC to DATE_DESC to their comparators;
 * NAME_DESC, left out of that map, gets the reverse name order.
 */
public final class SortOrder {
    public static final int NAME_ASC = 1;
    public static final int SIZE_ASC = 2;
    public static final int SIZE_DESC = 3;
    public static final int DATE_ASC = 4;
    public static final int DATE_DESC = 5;
    public static final int NAME_DESC = 6;

    private static final int[] orders = {NAME_ASC, SIZE_ASC, SIZE_DESC, DATE_ASC, DATE_DESC, NAME_DESC};

    public static int[] values() {
        return orders.clone();
    }
}
