package sia.filetransfer.sharefile.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.share.transfer.receive.sender.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import sia.filetransfer.pcserver.util.AppInstance;

/**
 * The storage root, the kind of a file (by its ending) and opening a file in an outside app.
 */
public final class FileOpener {

	private static final List<String> imageEndings = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
	private static final List<String> audioEndings = Arrays.asList("mp3", "wav", "ogg", "m4a", "aac", "flac", "amr", "wma", "mid", "midi");
	private static final List<String> videoEndings = Arrays.asList("mp4", "3gp", "mkv", "avi", "webm", "mov", "flv", "wmv", "m4v", "mpg", "mpeg", "ts");

	// Kind 0 picture, 1 music, 2 video, 3 unknown, 4 APK, 5 folder (as ReceiveAdapter's icons).
	public static int[] fileKindIcons = {R.drawable.ic_picture, R.drawable.ic_music, R.drawable.ic_media,
			R.drawable.ic_unkown, R.drawable.ic_apk, R.drawable.ic_folder};

	public static String getRootDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * "image/*", "audio/*", "video/*", "apk/*", or the any-type pattern for anything else.
	 */
	public static String getMimeType(String fileName) {
		String ending = AppInstance.getFileExtension(new File(fileName));
		if (imageEndings.contains(ending)) {
			return "image/*";
		} else if (audioEndings.contains(ending)) {
			return "audio/*";
		} else if (videoEndings.contains(ending)) {
			return "video/*";
		} else if (ending.equals("apk")) {
			return "apk/*";
		}
		return "*/*";
	}

	public static int getFileKind(File file) {
		if (file.isDirectory()) {
			return 5;
		}
		String mimeType = getMimeType(file.getName());
		if (mimeType.equals("image/*")) {
			return 0;
		} else if (mimeType.equals("audio/*")) {
			return 1;
		} else if (mimeType.equals("video/*")) {
			return 2;
		} else if (mimeType.equals("apk/*")) {
			return 4;
		}
		return 3;
	}

	/**
	 * Opens the file in an outside app through the FileProvider uri; an APK gets the install
	 * intent.
	 */
	public static void openFile(File file, Context context) {
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
		String mimeType = getMimeType(file.getName());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mimeType.equals("apk/*") ? "application/vnd.android.package-archive" : mimeType);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e("FileOpener", "No app to open " + file, e);
		}
	}
}
