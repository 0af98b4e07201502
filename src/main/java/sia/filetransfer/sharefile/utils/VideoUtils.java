/*
 * Formats byte sizes and lists the rows of MediaStore's external video collection as FileRecord
 * objects ordered by title. formatSize formats through the public shared sizeFormat on every call.
 */
package sia.filetransfer.sharefile.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import sia.filetransfer.sharefile.model.FileRecord;

public final class VideoUtils {

	public static DecimalFormat sizeFormat = new DecimalFormat("0.00");

	/**
	 * Thresholds match MediaUtils.formatSize, so 1024 bytes prints "1024 B" and 1025 bytes prints
	 * "1.00 KB".
	 */
	public static String formatSize(long size) {
		// Integer division means the GB branch starts only above 1024 MB: 1073741824 bytes prints
		// "1024.00 MB".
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

	public static List<FileRecord> getVideoItems(Context context) {
		List<FileRecord> videoItems = new ArrayList<FileRecord>();

		// A null projection returns every column; getColumnIndexOrThrow below throws
		// IllegalArgumentException if a named column is absent, which ends the whole listing.
		Cursor cursor = context.getContentResolver().query(
				  MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
				  null, null, MediaStore.Video.Media.TITLE);

		while(cursor!=null && cursor.moveToNext()) {
			// Nine values go to the constructor in this order: id, title, album, artist, display
			// name, MIME type, path, size and duration, with id and duration read as int.
			FileRecord record = new FileRecord(
					  cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)),
					  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)),
					  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)),
					  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)),
					  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)),
					  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)),
					  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)),
					  cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)),
					  cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION)));
			videoItems.add(record);
		}
		// A null cursor skips the loop and yields an empty list.
		if (cursor != null) {
			cursor.close();
		}
		return videoItems;
	}
}
