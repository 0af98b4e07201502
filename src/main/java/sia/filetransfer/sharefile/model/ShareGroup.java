package sia.filetransfer.sharefile.model;

import java.util.ArrayList;

/**
 * Holds a title, one head item and a list of items. Nothing here links head to the list.
 */
public final class ShareGroup {
    public ShareItem head;
    public String title;
    public ArrayList<ShareItem> items;
}
