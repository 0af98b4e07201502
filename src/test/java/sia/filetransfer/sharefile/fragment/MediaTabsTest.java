/*
 * Drives the Gallery, Music and Video tabs of the main screen against a media store that each test
 * fills, and checks what each tab lists, selects, sends, opens and deletes. Each test first writes
 * real files and their store rows through media(), then calls loaded() to start the activity,
 * select the tab and wait for its list, so the files must exist before loaded() runs. Later
 * helpers reach the same fragment through FragmentFactory by tab index and click its views. Sends
 * are read back from the recording main activity held by the TabsTestSupport instance.
 */
package sia.filetransfer.sharefile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.share.transfer.receive.sender.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sia.filetransfer.sharefile.activity.PictureActivity;
import sia.filetransfer.sharefile.model.SelectedApp;
import sia.filetransfer.sharefile.model.TransferRecord;

/**
 * J4 Gallery, J5 Music and J6 Video tabs, on rows put into MediaStore for real files. Each deletes
 * the last item of its list, which must leave the rest listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MediaTabsTest {

    // Noon (UTC) of two days, so the day is the same in any time zone near UTC.
    private static final long JAN_02 = 1704196800000L, JAN_02_LATER = JAN_02 + 3600000L, DEC_31 = 1704024000000L;

    /**
     * Made anew for each test, since JUnit builds one instance per test method, so its constructor
     * resets the static tab state and the media store before every test.
     */
    private final TabsTestSupport tabs;

    public MediaTabsTest() throws Exception {
        tabs = new TabsTestSupport();
    }

    /**
     * Destroys the activity a test started, so its fragments do not outlive the test; finish()
     * does nothing when start() was never called.
     */
    @After
    public void tearDown() {
        tabs.finish();
    }

    /**
     * Writes a 2048-byte file under external storage with the given modification time, then
     * inserts a row for it into the given store table. The title is the file name cut at its first
     * dot, so older.jpg gives older and a.b.mp3 would give a. The trailing columns are read as
     * name and value pairs, so an odd count throws on the missing value, and every such value goes
     * in as a string.
     */
    private File media(Uri table, String path, long modified, String... columns) throws Exception {
        File file = tabs.file(path, 2048, modified);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, file.getName().replaceAll("\\..*", ""));
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        for (int i = 0; i < columns.length; i += 2) {
            values.put(columns[i], columns[i + 1]);
        }
        tabs.app.getContentResolver().insert(table, values);
        return file;
    }

    /**
     * Pictures go under DCIM with the given modification time, which the gallery test relies on
     * for its day headers and newest-first order.
     */
    private File picture(String name, long modified) throws Exception {
        return media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/" + name, modified, MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
    }

    /**
     * Tracks share the artist, the album id and a duration of 125500 ms, and their modification
     * time is 0.
     */
    private File track(String name, String album) throws Exception {
        return media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/" + name, 0, MediaStore.Audio.AudioColumns.ALBUM, album,
                MediaStore.Audio.AudioColumns.ARTIST, "Band", MediaStore.Audio.AudioColumns.ALBUM_ID, "4294967303", MediaStore.Audio.AudioColumns.DURATION, "125500");
    }

    /**
     * Videos go in a folder named after their album, so the video tab's folder groups can be
     * checked against the path.
     */
    private File video(String name, String folder) throws Exception {
        return media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, folder + "/" + name, 0, MediaStore.Video.VideoColumns.ALBUM, folder,
                MediaStore.MediaColumns.MIME_TYPE, "video/mp4", MediaStore.Video.VideoColumns.DURATION, "1000");
    }

    /** The tab's list once loaded: "# title" per header, else the text of the row's view textId. */
    private List<String> rows(RecyclerView list, int textId) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = TabsTestSupport.row(list, i);
            // A row holding a textSeparator view counts as a header; any other row without textId
            // adds nothing.
            if (row.findViewById(R.id.textSeparator) != null) {
                rows.add("# " + TabsTestSupport.text(row, R.id.textSeparator));
            } else if (row.findViewById(textId) != null) {
                rows.add(TabsTestSupport.text(row, textId));
            }
        }
        return rows;
    }

    /** Gallery rows are images: the date headers, then "*" per picture (the order is read from the adapter). */
    private List<String> galleryRows(ImageFragment gallery) {
        // Passing textSeparator as the text id makes rows() return only the headers, as picture
        // rows hold no textSeparator.
        List<String> rows = rows(gallery.recyclerView, R.id.textSeparator);
        List<String> names = new ArrayList<>();
        // The names come from the adapter's list rather than the laid-out rows, so their order is
        // the order the adapter keeps, and all of them land in one bracketed entry, as in
        // [newer.jpg, older.jpg, december.jpg].
        for (TransferRecord record : gallery.imageAdapter.pictureItems) {
            names.add(new File(record.path).getName());
        }
        rows.add(names.toString());
        return rows;
    }

    /**
     * Starts the main activity, selects the tab and waits up to 200 rounds of 50 ms for its list
     * to get an adapter, as the tab loads off the main thread. The last idle lets the list lay out
     * its rows so that row() can find them by position.
     */
    private RecyclerView loaded(int tab, int listId) throws Exception {
        tabs.start();
        tabs.showTab(tab);
        RecyclerView list = FragmentFactory.getFragment(tab).getView().findViewById(listId);
        TabsTestSupport.waitFor(() -> list.getAdapter() != null);
        TabsTestSupport.idle();
        return list;
    }

    /**
     * Clicking a row's checkbox toggles it, so checking the same position twice clears it again,
     * as the music test does.
     */
    private void check(RecyclerView list, int position, int checkBoxId) {
        TabsTestSupport.row(list, position).findViewById(checkBoxId).performClick();
        TabsTestSupport.idle();
    }

    private View bar(int tab) {
        return FragmentFactory.getFragment(tab).getView().findViewById(R.id.bottom_send_frame);
    }

    private void press(int tab, int id) {
        FragmentFactory.getFragment(tab).getView().findViewById(id).performClick();
        TabsTestSupport.idle();
    }

    /**
     * Presses the delete button and answers yes on the newest alert dialog, then runs the main
     * thread so the list updates.
     */
    private void confirmDelete(int tab) {
        press(tab, R.id.bottom_ic_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TabsTestSupport.idle();
    }

    @Test
    public void galleryListsPicturesNewestFirstUnderDayHeadersAndSelectsClearsSendsOpensAndDeletes() throws Exception {
        // Positions once loaded are 0 for the Jan 02 header, 1 newer, 2 older, 3 for the Dec 31
        // header and 4 december; the clicks below use these.
        File older = picture("older.jpg", JAN_02);
        File december = picture("december.jpg", DEC_31);
        File newer = picture("newer.jpg", JAN_02_LATER);
        RecyclerView list = loaded(1, R.id.gv_picture);
        ImageFragment gallery = (ImageFragment) FragmentFactory.getFragment(1);
        assertEquals(Arrays.asList("# Jan 02 2024", "# Dec 31 2023", "[newer.jpg, older.jpg, december.jpg]"), galleryRows(gallery));

        check(list, 1, R.id.rb_pictrue_select);
        check(list, 4, R.id.rb_pictrue_select);
        // Two checked pictures on different days give a count of 2; the close button then hides
        // the bar and unchecks them.
        assertEquals(View.VISIBLE, bar(1).getVisibility());
        assertEquals("2", TabsTestSupport.text(bar(1), R.id.bottom_txt_count));
        press(1, R.id.bottom_ic_close);
        assertEquals(View.INVISIBLE, bar(1).getVisibility());
        assertFalse(((android.widget.CheckBox) TabsTestSupport.row(list, 1).findViewById(R.id.rb_pictrue_select)).isChecked());

        check(list, 2, R.id.rb_pictrue_select);
        press(1, R.id.bottom_btn_send);
        // The first onFileList call holds the picture, carrying its path in packageName, its file
        // name in name and its 2048-byte size in installTime.
        SelectedApp sent = tabs.main.sent.get(0).get(0);
        assertEquals(1, tabs.main.sent.get(0).size());
        assertEquals(older.getAbsolutePath(), sent.packageName);
        assertEquals("older.jpg", sent.name);
        assertEquals(2048, sent.installTime);
        assertEquals(View.INVISIBLE, bar(1).getVisibility());

        // Clearing first makes the next started activity the one the row click opens, not one left
        // over from startup.
        shadowOf(tabs.main).clearNextStartedActivities();
        TabsTestSupport.row(list, 4).performClick();
        Intent viewer = shadowOf(tabs.main).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(december.getAbsolutePath(), viewer.getStringExtra("PicturePath"));

        // The last picture, alone on its day: the file, its row and its header go.
        check(list, 4, R.id.rb_pictrue_select);
        confirmDelete(1);
        assertFalse(december.exists());
        assertTrue(newer.exists());
        assertEquals(Arrays.asList("# Jan 02 2024", "[newer.jpg, older.jpg]"), galleryRows(gallery));
        assertEquals(View.INVISIBLE, bar(1).getVisibility());
    }

    @Test
    public void musicGroupsTracksByAlbumAndSelectsClearsSendsDeletesAndOpensThem() throws Exception {
        // Rows once loaded are 0 for the Alpha header, 1 intro, 2 for the Blue header, 3 song and
        // 4 tune; Alpha comes first though its track was inserted second.
        File song = track("song.mp3", "Blue");
        File intro = track("intro.mp3", "Alpha");
        File tune = track("tune.mp3", "Blue");
        RecyclerView list = loaded(2, R.id.recycle_music);
        assertEquals(Arrays.asList("# Alpha", "intro", "# Blue", "song", "tune"), rows(list, R.id.tv_music_item));
        // 125500 ms shows as 02:05, so the half second is dropped, and 2048 bytes shows as 2.00
        // KB, that is 2048 / 1024 with two decimals.
        assertEquals("02:05", TabsTestSupport.text(TabsTestSupport.row(list, 1), R.id.tv_music_duration));
        assertEquals("2.00 KB", TabsTestSupport.text(TabsTestSupport.row(list, 1), R.id.tv_music_size));
        // An album id past the int range, as newer platforms give, is kept whole for the art lookup.
        assertEquals(4294967303L, ((MusicFragment) FragmentFactory.getFragment(2)).musicFiles.get(0).albumId);

        check(list, 3, R.id.rb_music_select);
        check(list, 4, R.id.rb_music_select);
        assertEquals("2", TabsTestSupport.text(bar(2), R.id.bottom_txt_count));
        // Checking row 4 a second time unchecks it, taking the count from 2 back to 1.
        check(list, 4, R.id.rb_music_select);
        assertEquals("1", TabsTestSupport.text(bar(2), R.id.bottom_txt_count));
        press(2, R.id.bottom_ic_close);
        assertEquals(View.INVISIBLE, bar(2).getVisibility());

        check(list, 1, R.id.rb_music_select);
        press(2, R.id.bottom_btn_send);
        assertEquals(1, tabs.main.sent.get(0).size());
        assertEquals(intro.getAbsolutePath(), tabs.main.sent.get(0).get(0).packageName);
        assertEquals(1, tabs.main.sent.get(0).get(0).id);

        shadowOf(tabs.main).clearNextStartedActivities();
        TabsTestSupport.row(list, 3).performClick();
        Intent player = shadowOf(tabs.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("audio/*", player.getType());
        // The track opens through the app's own file provider, whose authority is the package name
        // plus .provider.
        assertEquals(tabs.app.getPackageName() + ".provider", player.getData().getAuthority());
        assertTrue(player.getData().getPath().endsWith("/Music/song.mp3"));

        // Deleting tune leaves song in Blue, so the Blue header stays.
        check(list, 4, R.id.rb_music_select);
        confirmDelete(2);
        assertFalse(tune.exists());
        assertTrue(song.exists());
        assertEquals(Arrays.asList("# Alpha", "intro", "# Blue", "song"), rows(list, R.id.tv_music_item));
    }

    @Test
    public void videoGroupsByFolderAndSelectsClearsSendsDeletesAndOpensThem() throws Exception {
        // Rows once loaded are 0 for the Camera header, 1 trip.mp4, 2 for the Movies header and 3
        // clip.mp4; video rows show the display name with its extension, unlike the music titles.
        File clip = video("clip.mp4", "Movies");
        File trip = video("trip.mp4", "Camera");
        RecyclerView list = loaded(3, R.id.recycle_video);
        assertEquals(Arrays.asList("# Camera", "trip.mp4", "# Movies", "clip.mp4"), rows(list, R.id.tv_video_item));
        assertEquals("2.00 KB", TabsTestSupport.text(TabsTestSupport.row(list, 1), R.id.tv_video_size));

        check(list, 1, R.id.cx_video_select);
        check(list, 3, R.id.cx_video_select);
        assertEquals("2", TabsTestSupport.text(bar(3), R.id.bottom_txt_count));
        press(3, R.id.bottom_ic_close);
        assertEquals(View.INVISIBLE, bar(3).getVisibility());

        check(list, 3, R.id.cx_video_select);
        press(3, R.id.bottom_btn_send);
        assertEquals(1, tabs.main.sent.get(0).size());
        assertEquals(clip.getAbsolutePath(), tabs.main.sent.get(0).get(0).packageName);
        assertEquals(2, tabs.main.sent.get(0).get(0).id);

        shadowOf(tabs.main).clearNextStartedActivities();
        TabsTestSupport.row(list, 1).performClick();
        Intent player = shadowOf(tabs.main).getNextStartedActivity();
        assertEquals("video/*", player.getType());
        assertTrue(player.getData().getPath().endsWith("/Camera/trip.mp4"));

        // Deleting clip empties the Movies folder, so its header goes as well.
        check(list, 3, R.id.cx_video_select);
        confirmDelete(3);
        assertFalse(clip.exists());
        assertTrue(trip.exists());
        assertEquals(Arrays.asList("# Camera", "trip.mp4"), rows(list, R.id.tv_video_item));
    }
}
