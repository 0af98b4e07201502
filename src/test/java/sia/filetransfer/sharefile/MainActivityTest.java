package sia.filetransfer.sharefile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.share.transfer.receive.sender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sia.filetransfer.pcserver.ui.HomeActivity;
import sia.filetransfer.sharefile.activity.ReceivedDataActivity;
import sia.filetransfer.sharefile.activity.SettingActivity;
import sia.filetransfer.sharefile.fragment.AppFragment;
import sia.filetransfer.sharefile.fragment.ExFilePickerFragment;

/** J2: the main screen with its toolbar, five tabs, drawer and FAB menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsFiveTabsAndTheDrawerWhoseRowsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = main.findViewById(R.id.tabs);
        String[] titles = {"Applications", "Gallery", "Music", "Video", "File"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText());
        }
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof AppFragment);
        MainActivity.viewPager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ExFilePickerFragment));
        assertSame(main.findViewById(R.id.fab_menu), MainActivity.fabMenu);
        main.findViewById(R.id.fab_pc).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        RecyclerView drawer = main.findViewById(R.id.drawer_list);
        assertEquals(8, drawer.getAdapter().getItemCount());
        assertEquals("Received data", ((TextView) drawer.getChildAt(0).findViewById(R.id.txt_title)).getText());
        drawer.getChildAt(0).findViewById(R.id.rlDrawerMenu).performClick();
        assertEquals(ReceivedDataActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        drawer.getChildAt(1).findViewById(R.id.rlDrawerMenu).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
