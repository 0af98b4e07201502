/*
 * Drives MainActivity under Robolectric. It checks the tab titles, the File tab's fragment, the
 * FAB that opens the PC screen and the drawer rows that start their screens. It also checks that a
 * second Receive starts a new hotspot after the system stopped the first one. Last, it checks that
 * a buzz dialog does not survive recreating the screen. Several pieces of state are static,
 * including the view pager, the FAB menu, HotspotManager's reservation and FragmentFactory's
 * cache. Tests that depend on a fresh start reset that state before building the activity.
 */
package sia.filetransfer.sharefile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.share.transfer.receive.sender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import sia.filetransfer.pcserver.ui.HomeActivity;
import sia.filetransfer.sharefile.activity.ShareAppActivityTest.HotspotShadow;
import sia.filetransfer.sharefile.activity.ReceivedDataActivity;
import sia.filetransfer.sharefile.activity.SettingActivity;
import sia.filetransfer.sharefile.fragment.AppFragment;
import sia.filetransfer.sharefile.fragment.BuzzDialogFragment;
import sia.filetransfer.sharefile.fragment.ExFilePickerFragment;
import sia.filetransfer.sharefile.fragment.FragmentFactory;
import sia.filetransfer.sharefile.model.ShareItem;
import sia.filetransfer.sharefile.network2.HotspotManager;

/** J2: the main screen with its toolbar, five tabs, drawer and FAB menu, and Receive's hotspot. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    @Config(shadows = HotspotShadow.class)
    public void receiveAfterTheSystemStoppedTheHotspotStartsANewOne() {
        // Static fields outlive a single test in the same process, so the reservation, the cached
        // tabs and the file adapter are reset first.
        ReflectionHelpers.setStaticField(HotspotManager.class, "reservation", null);
        // a fresh process holds no tabs yet
        ((SparseArrayCompat<?>) ReflectionHelpers.getStaticField(FragmentFactory.class, "fragmentCache")).clear();
        ExFilePickerFragment.fileAdapter = null;
        // HotspotShadow records each hotspot start in this list; it is emptied so that only this
        // test's starts are counted.
        HotspotShadow.starts.clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.fab_receive).performClick();
        // Lets the main thread's delayed work from the Receive click run before the hotspot
        // callback is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Calls onStopped on the first recorded start, as the system would when it shuts the
        // hotspot down.
        HotspotShadow.starts.get(0).onStopped();
        controller.get().findViewById(R.id.fab_receive).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.pause().stop().destroy();
        // The second Receive click must start a hotspot again rather than reuse the stopped one,
        // which makes two starts.
        assertEquals(2, HotspotShadow.starts.size());
    }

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
        // Only the first tab's fragment exists at first. The File tab's ExFilePickerFragment
        // appears after the pager moves to index 4.
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof AppFragment);
        MainActivity.viewPager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ExFilePickerFragment));
        // The static fabMenu must be the view in this activity's layout, not one left over from an
        // earlier activity.
        assertSame(main.findViewById(R.id.fab_menu), MainActivity.fabMenu);
        main.findViewById(R.id.fab_pc).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        RecyclerView drawer = main.findViewById(R.id.drawer_list);
        // The drawer adapter has eight rows. Row 0 opens ReceivedDataActivity and row 1 opens
        // SettingActivity.
        assertEquals(8, drawer.getAdapter().getItemCount());
        assertEquals("Received data", ((TextView) drawer.getChildAt(0).findViewById(R.id.txt_title)).getText());
        drawer.getChildAt(0).findViewById(R.id.rlDrawerMenu).performClick();
        assertEquals(ReceivedDataActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        drawer.getChildAt(1).findViewById(R.id.rlDrawerMenu).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recreatingTheScreenAfterTheFileTabClosesTheBuzzDialog() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.viewPager.setCurrentItem(4);
        ShareItem peer = new ShareItem();
        peer.title = "Pixel";
        // Shown through the framework fragment manager, not the support one, with a peer named
        // "Pixel" and no connection.
        BuzzDialogFragment.newClientInstance(null, peer).show(controller.get().getFragmentManager(), "buzz");
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation the new activity's fragment manager holds no dialog under the "buzz"
        // tag.
        assertNull(controller.get().getFragmentManager().findFragmentByTag("buzz"));
        controller.pause().stop().destroy();
    }
}
