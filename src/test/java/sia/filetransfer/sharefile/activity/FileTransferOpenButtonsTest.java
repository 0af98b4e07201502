/*
 * Robolectric tests for the transfer screen, which is built from a list of SelectedApp rows passed
 * in the "receiveFileList" extra. The first test writes real files under Sender and lays out the
 * list. It then clicks each row's open button and checks the started VIEW intent's type, its read
 * grant and the file its uri serves. The OPEN row is the exception: it must instead finish the
 * screen and move the main pager and file picker. The other tests build two 1000-byte rows and
 * push progress, end and error broadcasts through the main looper, then read each row's bar,
 * opacity and the received count.
 */
package sia.filetransfer.sharefile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.share.transfer.receive.sender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import sia.filetransfer.sharefile.MainActivity;
import sia.filetransfer.sharefile.fragment.ExFilePickerFragment;
import sia.filetransfer.sharefile.model.SelectedApp;

/**
 * J8/J9: the transfer screen's rows. J11: on finished rows, VIEW/PLAY/INSTALL open the received item; OPEN jumps to the File tab at Sender. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferOpenButtonsTest {


    @Test
    public void openButtonsOpenTheItemOrJumpToTheFileTab() throws Exception {
        // The main screen is set up first; it is the context for the transfer intent, and the last
        // asserts read its static viewPager.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every file is created under this directory, and the OPEN row is expected to leave the
        // file picker's current directory equal to it.
        File sender = new File(Environment.getExternalStorageDirectory(), "Sender");
        // kind, file under Sender, button label, type of the started intent
        String[][] rows = {{"0", "image/pic.png", "VIEW", "image/*"}, {"1", "audio/song.mp3", "PLAY", "audio/*"},
                {"2", "video/clip.mp4", "PLAY", "video/*"}, {"4", "app/tool.apk", "INSTALL", "application/vnd.android.package-archive"},
                {"5", "", "OPEN", null}};
        // Each row's id is its kind, which picks the button label; packageName carries the full
        // path the open button acts on.
        ArrayList<SelectedApp> received = new ArrayList<>();
        for (String[] row : rows) {
            // For the OPEN row row[1] is empty, so the path is Sender itself; its null type means
            // nothing is written and it stays a directory.
            File file = new File(sender, row[1]);
            file.getParentFile().mkdirs();
            // Writing the relative path as content gives each file a known, non-zero length for
            // the size check in assertServes.
            if (row[3] != null) Files.write(file.toPath(), row[1].getBytes("UTF-8"));
            SelectedApp item = new SelectedApp();
            item.id = Integer.parseInt(row[0]);
            item.name = file.getName();
            item.packageName = file.getPath();
            // The md5 label ties the row to broadcasts, which the later tests use to pick a row.
            item.iconPath = "md5-" + row[0];
            item.sortOrder = 3;
            received.add(item);
        }

        FileTransferActivity transfer = Robolectric.buildActivity(FileTransferActivity.class,
                new Intent(main, FileTransferActivity.class).putExtra("receiveFileList", received)).setup().get();
        // Measuring and laying out 480 by 4000 pixels binds all five rows at once, so child i is
        // row i.
        RecyclerView list = transfer.findViewById(R.id.file_listView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < rows.length; i++) {
            Button open = list.getChildAt(i).findViewById(R.id.open_btn);
            assertEquals(View.VISIBLE, open.getVisibility());
            assertEquals(rows[i][2], open.getText().toString());
            open.performClick();
            // Only the OPEN row has a null type and it comes last, so the loop ends there with
            // nothing started to check.
            if (rows[i][3] == null) break;
            Intent view = shadowOf(transfer).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(rows[i][3], view.getType());
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // The uri must resolve through the app's provider to the very file written above, by
            // name and length.
            ReceivedDataActivityTest.assertServes(transfer, view.getData(), new File(sender, rows[i][1]));
        }
        // Work posted by the OPEN click has to run before the finish and pager state can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(transfer.isFinishing());
        // Pager index 4 is the File tab.
        assertEquals(4, MainActivity.viewPager.getCurrentItem());
        assertEquals(sender, ExFilePickerFragment.currentDir);
    }

    /** The receiving transfer screen over two 1000-byte files, file0 and file1, with md5 md5-0 and md5-1. */
    private static FileTransferActivity receivingTwoFiles() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<SelectedApp> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            SelectedApp item = new SelectedApp();
            // Both rows share kind 3; installTime carries the 1000-byte size and iconPath the md5
            // that broadcasts match on.
            item.id = 3;
            item.name = "file" + i;
            item.installTime = 1000;
            item.iconPath = "md5-" + i;
            rows.add(item);
        }
        return Robolectric.buildActivity(FileTransferActivity.class,
                new Intent(main, FileTransferActivity.class).putExtra("receiveFileList", rows)).setup().get();
    }

    /** J8/J9: the row of the file in flight shows its bar at full opacity. */
    @Test
    public void theFileInFlightShowsItsProgress() {
        FileTransferActivity transfer = receivingTwoFiles();
        // The looper is idled so the rows are bound before their starting state is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = transfer.findViewById(R.id.file_listView);
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(View.INVISIBLE, row.findViewById(R.id.file_size_progressBar).getVisibility());
            // While no transfer has reported progress, every row is dimmed to 0.4 with its bar
            // hidden.
            assertEquals(0.4f, row.getAlpha(), 0.001f);
        }

        // A receive progress broadcast carries index and md5 as strings; 40 percent should land on
        // row 0.
        transfer.sendBroadcast(new Intent("FILE_RECEIVE_PROGRESS").putExtra("index", "0").putExtra("md5", "md5-0")
                .putExtra("progress", 40).putExtra("rate", 2048L));
        // A send progress broadcast carries only the md5, so the row must be found by md5 alone;
        // 60 percent should land on row 1.
        transfer.sendBroadcast(new Intent("FILE_SEND_PROGRESS").putExtra("md5", "md5-1")
                .putExtra("progress", 60).putExtra("rate", 2048L));
        shadowOf(Looper.getMainLooper()).idle();

        int[] progress = {40, 60};
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            ProgressBar bar = row.findViewById(R.id.file_size_progressBar);
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals(progress[i], bar.getProgress());
            // Once a row reports progress it is drawn at full opacity.
            assertEquals(1f, row.getAlpha(), 0f);
        }
    }

    /** J8: a file that fails still counts, so a receive with an error ends and back closes the screen. */
    @Test
    public void aFailedFileStillCountsTowardTheReceivedTotal() {
        FileTransferActivity transfer = receivingTwoFiles();
        // Row 0 ends normally while row 1 fails; both are expected in the count.
        transfer.sendBroadcast(new Intent("FILE_RECEIVE_END").putExtra("index", "0").putExtra("md5", "md5-0")
                .putExtra("filePath", "/Sender/other/file0"));
        transfer.sendBroadcast(new Intent("FILE_RECEIVE_ERROR").putExtra("index", "1").putExtra("md5", "md5-1"));
        shadowOf(Looper.getMainLooper()).idle();

        // The count reads 2, one success plus one error.
        assertEquals("Received File 2", ((TextView) transfer.findViewById(R.id.txt_number_File1)).getText().toString());
        // With every file accounted for, back is allowed to close the screen.
        transfer.onBackPressed();
        assertTrue(transfer.isFinishing());
    }
}
