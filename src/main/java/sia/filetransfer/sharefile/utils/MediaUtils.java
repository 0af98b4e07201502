/*
 * Reads audio rows and album art from the MediaStore content provider and formats durations and
 * byte sizes for display. getAudioItems builds one TransferDetail per music row, getAlbumArtUri
 * maps a song file to its album's art URI, and loadAlbumArt checks that art for an album id can be
 * opened and decoded. Every decode shares the one static decodeOptions object.
 */
package sia.filetransfer.sharefile.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import sia.filetransfer.sharefile.model.TransferDetail;

public final class MediaUtils {

	public static DecimalFormat sizeFormat = new DecimalFormat("0.00");

	private static Bitmap albumArt = null;

	private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	/**
	 * Base for album art URIs; the album id is appended as the last path segment.
	 */
	private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

	// Returns the context when the album art for the given album id can be opened and decoded, otherwise null.
	public static Context loadAlbumArt(Context context, long albumId) {
		Uri albumArtContentUri = ContentUris.withAppendedId(MediaUtils.albumArtUri, albumId);
		ContentResolver contentResolver = context.getContentResolver();

		if (albumArtContentUri != null) {
			InputStream inputStream = null;
			// FileNotFoundException, thrown when no art stream can be opened, returns null
			// silently; any other throwable is printed and also returns null.
			try {
				inputStream = contentResolver.openInputStream(albumArtContentUri);
				BitmapFactory.decodeStream(inputStream, null, decodeOptions);
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException ex2) {}
				}
				return context;
			} catch (FileNotFoundException ex) {
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	public static Uri getAlbumArtUri(File songFile, Context context) {
		ContentResolver cr = context.getContentResolver();
		// Matches rows flagged as music whose DATA column equals the file's absolute path, which
		// is passed as a bound argument rather than pasted into the selection.
		String selection = MediaStore.Audio.Media.IS_MUSIC + "=1 AND "+ MediaStore.Audio.Media.DATA+" = ?";
		Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media.ALBUM_ID }, selection, new String[] { songFile.getAbsolutePath() }, null);

		// Only the first matching row is used; with no match or a null cursor the result is
		// Uri.EMPTY, not null.
		if (cursor!=null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));

			Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
			cursor.close();
			return albumArtUri;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			return Uri.EMPTY;
		}
	}

	/**
	 * Takes milliseconds and returns minutes:seconds, where seconds are the first two digits of
	 * the remainder padded to five digits. E.g. 185000 ms gives 3 minutes as "03" and remainder
	 * 5000 as "05000", then "05", so "03:05". Minutes are not split into hours: 3600000 gives
	 * "60:00".
	 */
	public static String formatDuration(long duration) {
		long min = duration / (1000 * 60);
		String min_ = min+"";
		long sec = duration % (1000 * 60);
		String sec_ = sec+"";

		if(min_.length() < 2) min_ = "0"+min;
		if(sec_.length() == 4) { sec_ = "0"+sec; } else
			if(sec_.length() == 3) { sec_ = "00"+sec; } else
				if(sec_.length() == 2) { sec_ = "000"+sec; } else
					if(sec_.length() == 1) { sec_ = "0000"+sec; }

		return min_+":"+ sec_.trim().substring(0,2);
	}

	public static List<TransferDetail> getAudioItems(Context context) {
		// Reads all external audio rows ordered by TITLE_KEY; only rows with a non-zero IS_MUSIC
		// are kept.
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.AudioColumns.TITLE_KEY);

		List<TransferDetail> audioTransferDetailList = new ArrayList<TransferDetail>();
		while (cursor != null && cursor.moveToNext()) {
			long audioId = cursor.getLong(cursor.getColumnIndex(Media._ID));
			String audioTitle = cursor.getString(cursor.getColumnIndex(Media.TITLE));
			String audioArtist = cursor.getString(cursor.getColumnIndex(Media.ARTIST));
			String audioAlbum = cursor.getString(cursor.getColumnIndex(Media.ALBUM));
			String audioDisplayName = cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME));
			long audioAlbumId = cursor.getLong(cursor.getColumnIndex(Media.ALBUM_ID));
			long audioDuration = cursor.getLong(cursor.getColumnIndex(Media.DURATION));
			long audioSize = cursor.getLong(cursor.getColumnIndex(Media.SIZE));
			String audioPath = cursor.getString(cursor.getColumnIndex(Media.DATA));
			int audioIsMusic = cursor.getInt(cursor.getColumnIndex(Media.IS_MUSIC));
			TransferDetail transferDetail = new TransferDetail();

			if (audioIsMusic != 0) {
				transferDetail.id = audioId;
				transferDetail.title = audioTitle;
				transferDetail.artist = audioArtist;
				// The album name is stored in the name field.
				transferDetail.name = audioAlbum;
				transferDetail.displayName = audioDisplayName;
				transferDetail.albumId = audioAlbumId;
				transferDetail.duration = audioDuration;
				transferDetail.size = audioSize;
				transferDetail.path = audioPath;
				audioTransferDetailList.add(transferDetail);
			}
		}
		// A null cursor skips the loop and yields an empty list.
		if (cursor != null) {
			cursor.close();
		}

		return audioTransferDetailList;
	}

	/**
	 * Picks the unit by integer division, so a larger unit is used only above 1024 of the smaller
	 * one: 1048576 bytes prints "1024.00 KB" while 1049600 bytes prints "1.00 MB". sizeFormat
	 * follows the default locale, so the decimal separator may be a comma.
	 */
	public static String formatSize(long size) {
		if((size/(1024 * 1024)) > 1024) {
			return sizeFormat.format(((((double) size)/1024)/1024)/1024)+" GB";
		} else if((size/1024) > 1024) {
			return sizeFormat.format((((double)size)/1024)/1024)+" MB";
		} else if(size > 1024) {
			return sizeFormat.format(((double)size)/1024)+" KB";
		} else {
			return size + " B";
		}
	}
}
