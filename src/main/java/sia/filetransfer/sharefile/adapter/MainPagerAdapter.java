/*
 * Supplies five pages: each title comes from a fixed array by position, and each page's fragment
 * comes from FragmentFactory for the same position, which is logged first.
 */
package sia.filetransfer.sharefile.adapter;

import sia.filetransfer.sharefile.fragment.FragmentFactory;
import sia.filetransfer.sharefile.utils.Logger;

public final class MainPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    /**
     * getCount returns this, so only positions 0 to 4 are asked for, matching the five titles.
     */
    final int pageCount = 5;
    private String[] pageTitles = new String[]{"Applications", "Gallery", "Music", "Video", "File"};

    public final CharSequence getPageTitle(int position) {
        return this.pageTitles[position];
    }

    public final androidx.fragment.app.Fragment getItem(int position) {
        Logger.printLine("Current position------：" + String.valueOf(position));
        return FragmentFactory.getFragment(position);
    }

    public final int getCount() {
        return this.pageCount;
    }

    public MainPagerAdapter(androidx.fragment.app.FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
