/*
 * Holds fixed app strings and two conversions: a human-readable file size using unit labels from a
 * string-array resource, and an int split into four bytes.
 */
package sia.filetransfer.sharefile.utils;

import android.content.Context;

import com.share.transfer.receive.sender.R;

public final class CommonUtils {

	public static String documentUrl = "https://docs.example/document/privacy-policy/pub";
	public static String appName = "Northwind Apps";

	/**
	 * Scans from the largest unit down and uses the first power of 1024 that size reaches, rounded
	 * to a whole number: 1536 bytes first matches i=1 and prints 2 with units[1]. A size of 0 or
	 * below falls through to units[0].
	 */
	public static String formatFileSize(Context context, long size) {
		String[] units = context.getResources().getStringArray(R.array.efp__size_units);

		int i = units.length;
		while (--i >= 0) {
			if ((double)size >= Math.pow(1024, i)) {
				return Math.round((double)size / Math.pow(1024, i)) + " " + units[i];
			}
		}

		return size+" "+units[0];
	}

	// Little-endian byte order.
	public static byte[] intToBytes(int value) {
		return new byte[] {
			  (byte)(value & 0xFF),
			  (byte)((value >> 8) & 0xFF),
			  (byte)((value >> 16) & 0xFF),
			  (byte)((value >> 24) & 0xFF) };
	}
}
