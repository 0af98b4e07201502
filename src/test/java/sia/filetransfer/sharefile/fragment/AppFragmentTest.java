/*
 * Checks the Applications tab, which lists launchable installed apps in a four-column grid with a
 * trailing footer and a send bar for ticked apps. install() registers a package with the shadow
 * package manager, backed by a real file from TabsTestSupport, and can give it a launcher
 * activity. tabs.start() must come after all installs so the list reads them. appRow() finds rows
 * by label and throws AssertionError when the label is missing, which the uninstall test catches
 * on purpose. Sends are read back from tabs.main.sent.
 */
package sia.filetransfer.sharefile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.share.transfer.receive.sender.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.ArrayList;

import sia.filetransfer.sharefile.MainActivity;
import sia.filetransfer.sharefile.model.SelectedApp;

/** J3: the Applications tab. */
@RunWith(RobolectricTestRunner.class)
public class AppFragmentTest {

    /**
     * Set in the constructor because its setup can throw; each test releases it in tearDown.
     */
    private final TabsTestSupport tabs;

    public AppFragmentTest() throws Exception {
        tabs = new TabsTestSupport();
    }

    @After
    public void tearDown() {
        tabs.finish();
    }

    private File install(String packageName, String label, boolean launchable) throws Exception {
        // A size of 1000 plus the label length gives each apk its own length, for example 1005 for
        // "Notes", so installTime can be matched to its file.
        File apk = tabs.file("apps/" + packageName + ".apk", 1000 + label.length(), 0);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(tabs.app.getPackageManager());
        pm.installPackage(info);
        // Only apps with a MAIN/LAUNCHER filter are expected in the grid, so a non-launchable
        // install exercises that filter.
        if (launchable) {
            ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
            pm.addActivityIfNotPresent(launcher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(launcher, filter);
        }
        return apk;
    }

    private View appRow(RecyclerView list, String label) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = TabsTestSupport.row(list, i);
            // The null check skips the footer, which has no txt_app_name.
            if (row.findViewById(R.id.txt_app_name) != null && label.equals(TabsTestSupport.text(row, R.id.txt_app_name))) {
                return row;
            }
        }
        throw new AssertionError(label + " not listed");
    }

    @Test
    public void tapsSelectLaunchableAppsAndTheBarSendsOrClearsThem() throws Exception {
        File notes = install("com.example.notes", "Notes", true);
        install("com.example.maps", "Maps", true);
        install("com.example.service", "Service", false);
        tabs.start();
        View page = FragmentFactory.getFragment(0).getView();
        RecyclerView list = page.findViewById(R.id.list_app);
        View bar = page.findViewById(R.id.bottom_send_frame);

        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // The launchable apps (this app among them) and the footer; the service has no launcher.
        assertEquals(3 + 1, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, bar.getVisibility());

        // Opening the floating menu first lets the test check that tapping an app closes it.
        MainActivity.fabMenu.open(false);
        appRow(list, "Notes").performClick();
        assertFalse(MainActivity.fabMenu.isOpened());
        appRow(list, "Maps").performClick();
        // Idling applies posted bar updates before visibility and count are read.
        TabsTestSupport.idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("2", TabsTestSupport.text(page, R.id.bottom_txt_count));
        assertEquals(View.VISIBLE, appRow(list, "Notes").findViewById(R.id.select_frame).getVisibility());

        // A second tap on a ticked app unticks it, taking the count from 2 to 1.
        appRow(list, "Maps").performClick();
        assertEquals("1", TabsTestSupport.text(page, R.id.bottom_txt_count));
        assertEquals(View.INVISIBLE, appRow(list, "Maps").findViewById(R.id.select_frame).getVisibility());

        page.findViewById(R.id.bottom_btn_send).performClick();
        TabsTestSupport.idle();
        assertEquals(1, tabs.main.sent.size());
        ArrayList<SelectedApp> sent = tabs.main.sent.get(0);
        assertEquals(1, sent.size());
        assertEquals("Notes", sent.get(0).name);
        assertEquals(notes.getAbsolutePath(), sent.get(0).packageName);
        // installTime carries the file length in bytes here, 1005 for Notes.
        assertEquals(notes.length(), sent.get(0).installTime);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(View.INVISIBLE, appRow(list, "Notes").findViewById(R.id.select_frame).getVisibility());

        appRow(list, "Maps").performClick();
        // Close clears the selection without sending, so sent stays at one list.
        page.findViewById(R.id.bottom_ic_close).performClick();
        TabsTestSupport.idle();
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(View.INVISIBLE, appRow(list, "Maps").findViewById(R.id.select_frame).getVisibility());
        // The delete button stays hidden on this tab.
        assertEquals(View.GONE, page.findViewById(R.id.bottom_ic_delete).getVisibility());
        assertEquals(1, tabs.main.sent.size());
    }

    @Test
    public void anUninstalledAppLeavesTheGrid() throws Exception {
        install("com.example.notes", "Notes", true);
        install("com.example.maps", "Maps", true);
        tabs.start();
        RecyclerView list = FragmentFactory.getFragment(0).getView().findViewById(R.id.list_app);
        assertEquals(3 + 1, list.getAdapter().getItemCount());

        shadowOf(tabs.app.getPackageManager()).deletePackage("com.example.notes");
        // Deleting from the package manager alone is not enough; the list refreshes on the
        // PACKAGE_REMOVED broadcast carrying a package: data URI.
        tabs.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        TabsTestSupport.idle();

        // This app, Maps and the footer remain.
        assertEquals(2 + 1, list.getAdapter().getItemCount());
        appRow(list, "Maps");
        // appRow must throw for Notes; if it returns, a different exception type is thrown so the
        // catch below cannot swallow it and the test fails.
        try {
            appRow(list, "Notes");
            throw new IllegalStateException("Notes still listed");
        } catch (AssertionError expected) {
        }
    }
}
