/*
 * Checks the File tab against real folders under the test storage root: the storage chooser with
 * sizes, walking folders, the path bar, ticking, sending and deleting. Helpers find rows by their
 * filename text, click a row's name to enter a folder or its checkbox to tick it, press page
 * buttons and read the path bar's crumbs. Each action is followed by idling the looper so posted
 * updates apply. sent() renders one recorded send as name, id, size and path, with the storage
 * root shortened to "~".
 */
package sia.filetransfer.sharefile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.share.transfer.receive.sender.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sia.filetransfer.sharefile.model.SelectedApp;

/** J7: the File tab on real folders and files on storage. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ExFilePickerFragmentTest {

    private final TabsTestSupport tabs;
    private View page;

    public ExFilePickerFragmentTest() throws Exception {
        tabs = new TabsTestSupport();
    }

    @After
    public void tearDown() {
        tabs.finish();
    }

    private void open() {
        tabs.start();
        tabs.showTab(4);
        page = FragmentFactory.getFragment(4).getView();
    }

    private RecyclerView list() {
        return page.findViewById(R.id.recycler_view);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            View row = TabsTestSupport.row(list(), i);
            if (row.findViewById(R.id.filename) != null) {
                names.add(TabsTestSupport.text(row, R.id.filename));
            }
        }
        return names;
    }

    private View row(String name) {
        // The index in names() is used as the list position, which matches when every earlier row
        // is a file row.
        return TabsTestSupport.row(list(), names().indexOf(name));
    }

    private void enter(String folder) {
        row(folder).findViewById(R.id.linear_file_name).performClick();
        TabsTestSupport.idle();
    }

    private void tick(String name) {
        row(name).findViewById(R.id.checkbox).performClick();
        TabsTestSupport.idle();
    }

    private void press(int id) {
        page.findViewById(id).performClick();
        TabsTestSupport.idle();
    }

    private List<String> crumbs() {
        RecyclerView bar = page.findViewById(R.id.pathbar);
        List<String> crumbs = new ArrayList<>();
        for (int i = 0; i < bar.getAdapter().getItemCount(); i++) {
            crumbs.add(TabsTestSupport.text(TabsTestSupport.row(bar, i), R.id.textView));
        }
        return crumbs;
    }

    private void tapCrumb(int index) {
        TabsTestSupport.row(page.findViewById(R.id.pathbar), index).findViewById(R.id.textView).performClick();
        TabsTestSupport.idle();
    }

    private String sent(int send) {
        List<String> items = new ArrayList<>();
        for (SelectedApp item : tabs.main.sent.get(send)) {
            items.add(item.name + " id=" + item.id + " size=" + item.installTime + " " + item.packageName.replace(tabs.storage.getPath(), "~"));
        }
        return items.toString();
    }

    @Test
    public void choosesStorageWithSizesWalksFoldersFirstTicksSendsAndDeletes() throws Exception {
        tabs.file("Walk/Alpha/Deep/deep.txt", 10, 0);
        tabs.file("Walk/Alpha/photo.jpg", 300, 0);
        tabs.file("Walk/zeta/z.txt", 5, 0);
        new File(tabs.storage, "Walk/Empty").mkdirs();
        File b = tabs.file("Walk/b.txt", 20, 0);
        File a = tabs.file("Walk/A.txt", 30, 0);
        // The stats give 1000 blocks in total and 250 free and available; at 4096 bytes a block
        // that is 3.91 MB total, 1000.00 KB available and 75 percent used.
        ShadowStatFs.registerStats(tabs.storage, 1000, 250, 250);
        open();

        assertEquals(View.VISIBLE, page.findViewById(R.id.relative_file_explorer).getVisibility());
        assertEquals("Total: 3.91 MB", TabsTestSupport.text(page, R.id.total_internal));
        assertEquals("Available: 1000.00 KB", TabsTestSupport.text(page, R.id.available_internal));
        assertEquals(75, ((ProgressBar) page.findViewById(R.id.internal_progressbar)).getProgress());
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_sd_card).getVisibility());

        press(R.id.linear_internal_storage);
        assertEquals(View.GONE, page.findViewById(R.id.relative_file_explorer).getVisibility());
        // Entering a folder is a click on the name area, not the checkbox.
        enter("Walk");
        // Folders first, then files, each by name.
        assertEquals(Arrays.asList("Alpha", "Empty", "zeta", "A.txt", "b.txt"), names());

        tick("Alpha");
        tick("A.txt");
        assertEquals("2", TabsTestSupport.text(page, R.id.bottom_txt_count));
        press(R.id.bottom_btn_send);
        // A folder's size is the sum of the files under it, deep ones included: 10 + 300 = 310 for
        // Alpha.
        assertEquals("[Alpha id=5 size=310 ~/Walk/Alpha, A.txt id=3 size=30 ~/Walk/A.txt]", sent(0));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.bottom_send_frame).getVisibility());

        tick("Empty");
        press(R.id.bottom_btn_send);
        // The empty folder is refused with a toast of its path followed by "is Empty", with no
        // space between, and no new send is recorded.
        assertEquals(new File(tabs.storage, "Walk/Empty").getAbsolutePath() + "is Empty", ShadowToast.getTextOfLatestToast());
        assertEquals(1, tabs.main.sent.size());

        // A closed selection is not sent later.
        tick("b.txt");
        press(R.id.bottom_ic_close);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.bottom_send_frame).getVisibility());
        tick("A.txt");
        press(R.id.bottom_btn_send);
        assertEquals("[A.txt id=3 size=30 ~/Walk/A.txt]", sent(1));

        // Nor is a deleted one.
        tick("b.txt");
        // Delete asks for confirmation, and the positive button of the latest dialog confirms it.
        press(R.id.bottom_ic_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TabsTestSupport.idle();
        assertFalse(b.exists());
        // b.txt leaves both the disk and the list.
        assertEquals(Arrays.asList("Alpha", "Empty", "zeta", "A.txt"), names());
        tick("A.txt");
        press(R.id.bottom_btn_send);
        assertEquals("[A.txt id=3 size=30 ~/Walk/A.txt]", sent(2));

        // A file ticked before entering an empty folder is deleted where it lies.
        tick("A.txt");
        enter("Empty");
        press(R.id.bottom_ic_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TabsTestSupport.idle();
        assertFalse(a.exists());
    }

    @Test
    public void pathBarNamesEachFolderFromTheChosenCardAndTakesTheUserBack() throws Exception {
        // The card is a folder beside the storage root, set on RecordingMain before the tab opens
        // so the chooser offers it.
        File card = new File(tabs.storage.getParentFile(), "card");
        TabsTestSupport.RecordingMain.sdCard = card;
        new File(card, "Trip/Day1/Morning").mkdirs();
        new File(card, "Trip/Day1/evening.jpg").createNewFile();
        // Internal storage also gets a Trip folder, so only a listing taken from the card proves
        // the card was chosen.
        new File(tabs.storage, "Trip").mkdirs();
        open();
        assertEquals(View.VISIBLE, page.findViewById(R.id.linear_sd_card_inner).getVisibility());

        press(R.id.linear_sd_card);
        assertEquals(Arrays.asList("SD CARD"), crumbs());
        enter("Trip");
        enter("Day1");
        enter("Morning");
        // Crumbs are upper-cased folder names below a root crumb reading SD CARD.
        assertEquals(Arrays.asList("SD CARD", "TRIP", "DAY1", "MORNING"), crumbs());

        // Tapping crumb 2 (DAY1) drops the crumbs after it and lists that folder, with the Morning
        // folder before evening.jpg.
        tapCrumb(2);
        assertEquals(Arrays.asList("SD CARD", "TRIP", "DAY1"), crumbs());
        assertEquals(Arrays.asList("Morning", "evening.jpg"), names());
        tapCrumb(1);
        assertEquals(Arrays.asList("SD CARD", "TRIP"), crumbs());
        assertEquals(Arrays.asList("Day1"), names());
        // Back goes up, then from the card's root to the storage chooser.
        tabs.main.onBackPressed();
        TabsTestSupport.idle();
        assertEquals(Arrays.asList("Trip"), names());
        tabs.main.onBackPressed();
        // The second back, from the card's root, returns to the storage chooser.
        assertEquals(View.VISIBLE, page.findViewById(R.id.relative_file_explorer).getVisibility());
        // Walking and going back left the folders on the card untouched.
        assertTrue(new File(card, "Trip").isDirectory());
    }
}
