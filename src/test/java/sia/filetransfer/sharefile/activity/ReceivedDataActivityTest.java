/*
 * Robolectric tests for the history screen, whose pager holds Music, Image, App, Video and Files
 * tabs, each listing one folder under Sender. A file is written into each folder, plus decoys and
 * extra documents, and a real APK for the App tab so its icon can load. For each tab the test
 * polls until the list fills, checks the count and finds the row by name. It then taps the row and
 * checks that the resulting VIEW intent has the right type and flags and serves that file.
 * assertServes is shared with the other transfer tests.
 */
package sia.filetransfer.sharefile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.share.transfer.receive.sender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/** J12: each history tab lists what lies under Sender/ and a tap opens it through the FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class ReceivedDataActivityTest {

    /** The content uri resolves, through the app's FileProvider, to this very file. */
    static void assertServes(android.content.Context context, Uri uri, File file) {
        // The uri must use the authority made of the package name plus ".provider".
        assertEquals(context.getPackageName() + ".provider", uri.getAuthority());
        // A null projection returns the provider's default OpenableColumns; try-with-resources
        // closes the cursor.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            // Name and size together show the uri maps to this exact file.
            assertEquals(file.getName(), cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void eachTabListsItsFilesAndATapOpensThem() throws Exception {
        Properties config = new Properties();
        // Robolectric's test config points at the app's packaged resource APK, which is used as a
        // real APK so the App tab can read an icon from it.
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        byte[] apk = Files.readAllBytes(Paths.get(config.getProperty("android_resource_apk")));
        // tab order: Music, Image, App, Video, Files
        String[][] tabs = {{"audio", "song.mp3", "audio/*"}, {"image", "pic.png", "image/*"},
                {"app", "tool.apk", "application/vnd.android.package-archive"}, {"video", "clip.MP4", "video/mp4"},
                {"other", "notes.pdf", "application/pdf"}};
        File sender = new File(Environment.getExternalStorageDirectory(), "Sender");
        for (String[] tab : tabs) {
            File file = new File(sender, tab[0] + "/" + tab[1]);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), tab[0].equals("app") ? apk : tab[1].getBytes("UTF-8"));
        }

        // not a video, though its name holds a video extension
        Files.write(new File(sender, "video/old.mp4.part").toPath(), new byte[3]);

        // the Files tab also lists doc, xls and rar files
        for (String other : new String[]{"letter.doc", "sheet.xls", "pack.rar"}) {
            // These three extra files, with notes.pdf, are why the Files tab expects four entries.
            Files.write(new File(sender, "other/" + other).toPath(), new byte[3]);
        }

        ReceivedDataActivity history = Robolectric.buildActivity(ReceivedDataActivity.class).setup().get();
        ViewPager pager = history.findViewById(R.id.vpAllHistory);
        for (int t = 0; t < tabs.length; t++) {
            pager.setCurrentItem(t);
            RecyclerView list = null;
            // Lists load in the background; each of up to 200 rounds idles the looper, looks the
            // list up again and sleeps 10 ms while it is still empty.
            for (int i = 0; i < 200 && (list == null || list.getChildCount() == 0); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(t).getView().findViewById(R.id.rvAllData);
                if (list.getChildCount() == 0) Thread.sleep(10);
            }
            // Only the Files tab has four entries; the Video tab's count of 1 shows the .part file
            // was left out.
            assertEquals(tabs[t][1], t == 4 ? 4 : 1, list.getAdapter().getItemCount());
            View row = null;
            // Rows are found by their displayed name because the list order is not relied on.
            for (int c = 0; c < list.getChildCount(); c++) {
                if (tabs[t][1].equals(((TextView) list.getChildAt(c).findViewById(R.id.tvAppName)).getText().toString())) row = list.getChildAt(c);
            }
            assertNotNull(tabs[t][1], row);
            if (t == 2) {
                // Only the App tab checks that an icon bitmap was loaded, from the real APK bytes.
                assertTrue(((ImageView) row.findViewById(R.id.ivAppIcon)).getDrawable() instanceof BitmapDrawable);
            }

            row.findViewById(R.id.llMainLayout).performClick();
            Intent open = shadowOf(history).getNextStartedActivity();
            assertNotNull(tabs[t][1], open);
            // A tap may go through a chooser, so the wrapped intent is unwrapped before checking.
            if (Intent.ACTION_CHOOSER.equals(open.getAction())) open = open.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(tabs[t][2], open.getType());
            assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // The open intent must carry NEW_TASK as well as the read grant.
            assertTrue(tabs[t][1], (open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            assertServes(history, open.getData(), new File(sender, tabs[t][0] + "/" + tabs[t][1]));
        }
    }
}
