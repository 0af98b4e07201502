/*
 * Formatting helpers and a MediaStore query for the device's audio. getMusicList reads every
 * external audio row sorted by TITLE_KEY and keeps those with IS_MUSIC set. It fills FileEntry
 * records using formatDuration and formatSize for the display strings, and ServerSettings for the
 * download and delete flags. AppUtils also uses formatSize for APK sizes, and countAudio returns
 * the row count of the same audio table as a string.
 */
package sia.filetransfer.pcserver.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import sia.filetransfer.pcserver.ServerConfig.ServerSettings;
import sia.filetransfer.pcserver.video.model.FileEntry;

public final class MusicUtils {
	private static Bitmap albumArt = null;
	private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
	private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	/**
	 * Always gives two decimals, so 1.5 becomes "1.50"; one public instance serves every
	 * formatSize call.
	 */
	public static DecimalFormat sizeFormat = new DecimalFormat("0.00");


	    /**
	     * sec holds the milliseconds left over after whole minutes (0–59999). It is zero-padded to
	     * five digits, and its first two characters are the seconds. Example: 125300 ms gives min
	     * 2 → "02" and sec 5300 → "05300" → "05", so the result is "02:05". Minutes are padded to
	     * two digits but never cut, so 6000000 ms gives "100:00".
	     */
	    public static String formatDuration(long millis)
	    {
	        long min = millis / (1000*60);
	        String minutes = "" + min;

	        long sec = millis % (60*1000);
	        String seconds = sec + "";

	        if(minutes.length() < 2)
	            minutes = "0" + min;

	        if(seconds.length() == 4) {
                seconds = "0" + sec;
            }
            else if(seconds.length() == 3) {
                seconds = "00" + sec;
            }
            else if(seconds.length() == 2) {
                seconds = "000" + sec;
            }
            else if(seconds.length() == 1) {
                seconds = "0000" + sec;
            }
	        return minutes + ":" + seconds.trim().substring(0, 2);
	    }

		/**
		 * The projection asks the provider for count(_id), so the cursor has a single row whose
		 * first column is the number of audio rows.
		 */
		public static String countAudio(Context context) {
	    	ContentResolver cr = context.getContentResolver();
	    	Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"count(" + MediaStore.Audio.Media._ID + ")"}, null, null, null);
	    	c.moveToFirst();
	    	String count = String.valueOf(c.getInt(0));
	    	c.close();
	    	return count;
	    }

    /**
     * The thresholds use integer division and a strict >, so a unit takes over only above 1024 of
     * the unit below it. 1024 gives "1024 B" and 1536 gives "1.50 KB". Exactly 1 GiB (1073741824)
     * gives "1024.00 MB", because 1073741824 / 1048576 is 1024, not more.
     */
    public static String formatSize(long file_size)
    {
        String suffix = null;

        if (file_size / (1024 * 1024) > 1024) {
            suffix = " GB";
            return String.valueOf(sizeFormat.format(file_size / 1024.0 / 1024.0 / 1024.0) + suffix);
        } else if (file_size / 1024 > 1024) {
            suffix = " MB";
            return String.valueOf(sizeFormat.format(file_size / 1024.0 / 1024.0) + suffix);
        } else if (file_size > 1024) {
            suffix = " KB";
            return String.valueOf(sizeFormat.format(file_size / 1024.0) + suffix);
        } else {
            suffix = " B";
            return file_size + suffix;
        }
    }

    /**
     * A null projection returns every column, and each value is looked up by column name on every
     * row. The cursor is walked once and closed after the loop.
     */
    public static List<FileEntry> getMusicList(Context context){

        int index = 0;

        Cursor cur = null;

        String sortOrder = MediaStore.Audio.Media.TITLE_KEY;
        cur = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);

        List<FileEntry> fileEntries = new ArrayList<>();

        while (cur.moveToNext()) {
            Log.d("TAG","MusicUtils : Music Count=" + cur.getInt(0));
            long id = cur.getLong(cur.
                    getColumnIndex(MediaStore.Audio.Media._ID));

            String title = null;
            title = cur.getString(cur.
                    getColumnIndex(MediaStore.Audio.Media.TITLE));
            String artist = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            String album = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            String name = cur.getString(cur.
                    getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
            int albumId = cur.getInt(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            long duration = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media.DURATION));
            long size = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media.SIZE));
            String path = cur.getString(cur.
                    getColumnIndex(MediaStore.Audio.Media.DATA));
            int isMusic = cur.getInt(cur.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));

            FileEntry fileEntry = new FileEntry();
            // Rows with IS_MUSIC 0 are dropped. index counts only kept rows, so indices stay
            // contiguous from 0.
            if (isMusic != 0) {

                fileEntry.id = String.valueOf(id);
                fileEntry.title = title;

                // DURATION is in milliseconds, which formatDuration turns into "mm:ss".
                fileEntry.duration = MusicUtils.formatDuration(duration);
                Log.d("Tag","Artist=" + artist);
                // MediaStore reports a missing artist as "<unknown>" or null; it is shown here as
                // "unknown".
                if(artist == null || artist.equals("<unknown>"))
                {
                    fileEntry.artist = "unknown";
                }
                else
                {
                    fileEntry.artist = artist;
                }

                // SIZE is in bytes and becomes a string such as "3.20 MB".
                fileEntry.size = MusicUtils.formatSize(size);

                fileEntry.path = path;
                fileEntry.index = index;
                fileEntry.type = "Music";
                fileEntry.visible = true;
                // The download and delete flags reflect ServerSettings at the moment the list is
                // built.
                if(ServerSettings.allowDownload)
                {
                    fileEntry.canDownload = true;
                }

                if(ServerSettings.allowDelete)
                {
                    fileEntry.canDelete = true;
                }

                fileEntries.add(fileEntry);
                index++;
            }
        }
        cur.close();
        return fileEntries;
    }
}
