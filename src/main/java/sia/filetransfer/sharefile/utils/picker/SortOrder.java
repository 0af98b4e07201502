package sia.filetransfer.sharefile.utils.picker;

/**
 * The file list's sort orders. FIRST to FIFTH are mapped to the name, size, reverse size, date and
 * reverse date orders by SortSwitchMaps; the sixth value is the reverse name order.
 */
public final class SortOrder {
    public static final int FIRST = 1;
    public static final int SECOND = 2;
    public static final int THIRD = 3;
    public static final int FOURTH = 4;
    public static final int FIFTH = 5;
    public static final int SIXTH = 6;

    private static final int[] orders = {FIRST, SECOND, THIRD, FOURTH, FIFTH, SIXTH};

    public static int[] values() {
        return orders.clone();
    }
}
