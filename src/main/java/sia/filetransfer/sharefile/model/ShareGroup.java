package sia.filetransfer.sharefile.model;

import java.util.ArrayList;

/**
 * Holds a title, one item and a list of items. Nothing here links item to the list.
 */
public final class ShareGroup {
    public ShareItem item;
    public String title;
    public ArrayList<ShareItem> items;
}
