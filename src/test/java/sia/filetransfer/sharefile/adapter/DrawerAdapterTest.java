/*
 * Opens MainActivity, forces a layout of the drawer list and clicks rows by child index to check
 * what each one starts. Measuring and laying out at 480 by 4000 pixels makes every row a child, so
 * getChildAt matches the adapter position. Row 2 shares a store link, rows 3 to 5 open view links,
 * row 6 leaves to the home screen and finishes, and row 7 shows the version text.
 */
package sia.filetransfer.sharefile.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.share.transfer.receive.sender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sia.filetransfer.sharefile.MainActivity;
import sia.filetransfer.sharefile.utils.CommonUtils;

/** J17: the drawer's share, rate, more-apps and document rows, the exit row and the version row. */
@RunWith(RobolectricTestRunner.class)
public class DrawerAdapterTest {

    @Test
    public void rowsStartTheirIntentsExitLeavesToHomeAndVersionIsShown() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView drawer = main.findViewById(R.id.drawer_list);
        // Without an explicit measure and layout the RecyclerView has no children to click in a
        // test.
        drawer.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 480, 4000);
        String pkg = main.getPackageName();

        drawer.getChildAt(2).findViewById(R.id.rlDrawerMenu).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + pkg));
        // Row 3 is checked against index 0, row 4 against 1 and row 5 against 2, through links[row
        // - 3].
        String[] links = {"market://details?id=" + pkg, "market://search?q=pub:" + CommonUtils.appName, CommonUtils.documentUrl};
        for (int row = 3; row <= 5; row++) {
            drawer.getChildAt(row).findViewById(R.id.rlDrawerMenu).performClick();
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(links[row - 3], view.getDataString());
        }

        TextView version = drawer.getChildAt(7).findViewById(R.id.txt_version_info);
        assertEquals(View.VISIBLE, version.getVisibility());
        assertEquals("1.0", version.getText().toString());
        // The exit row uses the same layout, with its version text set to GONE.
        assertEquals(View.GONE, drawer.getChildAt(6).findViewById(R.id.txt_version_info).getVisibility());

        drawer.getChildAt(6).findViewById(R.id.rlDrawerMenu).performClick();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Exit both starts the home intent and finishes the activity.
        assertTrue(main.isFinishing());
    }
}
