package sia.filetransfer.pcserver.media;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The size and duration texts every listing uses. */
@RunWith(RobolectricTestRunner.class)
public class MusicUtilsTest {

    @Test
    public void formatsSizesInTheNextUnitOnlyPast1024() {
        assertEquals("1024 B", MusicUtils.formatSize(1024));
        assertEquals("1.50 KB", MusicUtils.formatSize(1536));
        assertEquals("1024.00 KB", MusicUtils.formatSize(1024 * 1024));
        assertEquals("1.00 MB", MusicUtils.formatSize(1024 * 1024 + 1024));
        assertEquals("3.00 GB", MusicUtils.formatSize(3L * 1024 * 1024 * 1024));
    }

    @Test
    public void formatsDurationsAsMinutesAndTruncatedSeconds() {
        assertEquals("03:05", MusicUtils.formatDuration(185900));
        assertEquals("00:00", MusicUtils.formatDuration(999));
        assertEquals("00:09", MusicUtils.formatDuration(9999));
        assertEquals("100:00", MusicUtils.formatDuration(6000000));
    }
}
