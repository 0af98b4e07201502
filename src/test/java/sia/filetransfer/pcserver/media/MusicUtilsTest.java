/*
 * Checks the size and duration texts that MusicUtils builds, and that getMusicList fills in a
 * missing artist. The listing test inserts a row through the app's content resolver after
 * FakeMediaStore.install() and then lists it.
 */
package sia.filetransfer.pcserver.media;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import sia.filetransfer.pcserver.video.model.FileEntry;
import sia.filetransfer.sharefile.fragment.FakeMediaStore;

/** The size and duration texts every listing uses, and the music listing. */
@RunWith(RobolectricTestRunner.class)
public class MusicUtilsTest {

    @Test
    public void formatsSizesInTheNextUnitOnlyPast1024() {
        // The unit changes only above 1024 of the current unit: 1024 stays "1024 B", while 1536
        // becomes 1536/1024 = 1.50 KB.
        assertEquals("1024 B", MusicUtils.formatSize(1024));
        assertEquals("1.50 KB", MusicUtils.formatSize(1536));
        // 1048576 bytes is exactly 1024 KB, so it stays in KB. Adding 1024 gives 1049600 bytes,
        // and 1049600/1048576 = 1.0009…, shown to two places as "1.00 MB".
        assertEquals("1024.00 KB", MusicUtils.formatSize(1024 * 1024));
        assertEquals("1.00 MB", MusicUtils.formatSize(1024 * 1024 + 1024));
        assertEquals("3.00 GB", MusicUtils.formatSize(3L * 1024 * 1024 * 1024));
    }

    @Test
    public void formatsDurationsAsMinutesAndTruncatedSeconds() {
        // Seconds are truncated, not rounded: 185900 ms is 185 s, or 3 min 5 s. 999 ms gives 0 s
        // and 9999 ms gives 9 s.
        assertEquals("03:05", MusicUtils.formatDuration(185900));
        assertEquals("00:00", MusicUtils.formatDuration(999));
        assertEquals("00:09", MusicUtils.formatDuration(9999));
        // Minutes are not capped at 59 or turned into hours: 6000000 ms is 100 minutes.
        assertEquals("100:00", MusicUtils.formatDuration(6000000));
    }

    @Test
    public void listsATrackWithoutArtistAsUnknown() {
        Application app = RuntimeEnvironment.getApplication();
        FakeMediaStore.install();
        // Only a title and a path are set; with no artist column the listing must fall back to
        // "unknown".
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, "song");
        values.put(MediaStore.MediaColumns.DATA, "/sdcard/Music/song.mp3");
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        List<FileEntry> music = MusicUtils.getMusicList(app);
        assertEquals(1, music.size());
        assertEquals("unknown", music.get(0).artist);
    }
}
