/*
 * Static helpers shared across screens: pixel conversions from display metrics, recursive folder
 * walks that either total file sizes or turn each file into a SelectedApp entry, one shared
 * progress dialog, a vibration call, and fixed request codes and avatar drawables. The dialog
 * lives in the static progressDialog field, so showProgressDialog replaces whatever was stored
 * there and dismissProgressDialog only reaches the most recent dialog. getAppContext forwards to
 * BaseApplication, and vibrate2 relies on it.
 */
package sia.filetransfer.sharefile.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import com.share.transfer.receive.sender.R;

import java.io.File;
import java.util.ArrayList;

import sia.filetransfer.sharefile.base.BaseApplication;
import sia.filetransfer.sharefile.model.SelectedApp;

public final class AppUtils {

	/**
	 * Holds only the last dialog shown; an earlier dialog still on screen can no longer be reached
	 * through dismissProgressDialog.
	 */
	static ProgressDialog progressDialog;
	public static Integer scanRequestCode = 900;
	public static Integer requestCodeTwo = 500;
	public static Integer profileRequestCode = 501;

	/**
	 * Eight avatar drawables, at indexes 0 to 7.
	 */
	public static int[] avatarResIds = {R.drawable.avatar_1, R.drawable.avatar_2, R.drawable.avatar_3, R.drawable.avatar_4, R.drawable.avatar_5,
			  R.drawable.avatar_6, R.drawable.avatar_7, R.drawable.avatar_8};

	/**
	 * Converts a fixed 18 sp to pixels with scaledDensity, which includes the user's font scale;
	 * at scaledDensity 2.0 the result is 36.0.
	 */
	public static float getScaledTextSize(Resources res) {
		DisplayMetrics metrics = res.getDisplayMetrics();
		float sp = 18;
		float fpixels = metrics.scaledDensity * sp;
		return fpixels;
	}

	public static float dpToPx(Resources r, float dps) {
		// The added 0.5 makes a later cast to int round to nearest: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5.0, which casts to 5.
		return (dps * r.getDisplayMetrics().density) + 0.5f;
	}

	// Total size in bytes of all files below the folder, counted recursively.
	public static long getFolderSize(File folder) {
		long size = 0;

		if(!folder.exists())
		{
			// A missing folder adds nothing, so the result is 0.
			Logger.verbose("TAG", "Directory is Not Exist=");
		}
		else
		{
			// listFiles returns null for a path that is not a directory or cannot be read, so such
			// a path also contributes 0.
			if (folder.listFiles() != null) {
				File[] files = folder.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						// Recursion adds each nested folder's total, using one stack frame per
						// level of depth.
						size += getFolderSize(files[i]);
					} else {
						size += files[i].length();
					}
				}
			}

		}
		return size;
	}
	

	public static Context getAppContext() {
		return BaseApplication.getAppContext();
	}

	public static void showProgressDialog(Context context, String msg) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);

		progressDialog.show();
	}

	/**
	 * Walks the folder recursively and appends one SelectedApp per regular file to
	 * selectedFilesList, reusing its fields: packageName holds the absolute path, installTime the
	 * byte length, iconPath the given extension and label the parent folder path from removePath
	 * onward. The list is changed in place and nothing is returned.
	 */
	public static void collectFiles(File folder, ArrayList<SelectedApp> selectedFilesList,String fileExtention,String removePath)
	{
		if(!folder.exists())
		{
			Logger.verbose("TAG", "Directory is Not Exist=");
		}
		else
		{
			if (folder.listFiles() != null) {
				File[] files = folder.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						collectFiles(files[i], selectedFilesList, fileExtention, removePath);
					}
					else
					{
						SelectedApp selectedApp=new SelectedApp();
						selectedApp.name=files[i].getName();
						// sortOrder 1, id 3 and versionCode 0 are the same for every collected
						// file.
						selectedApp.sortOrder=1;
						selectedApp.id=3;
						selectedApp.installTime=files[i].length();
						selectedApp.versionCode=0;
						selectedApp.packageName=files[i].getAbsolutePath();
						selectedApp.iconPath=fileExtention;
						String path=folder.getAbsolutePath();
						// Cuts the parent path so it starts at the removePath segment; the
						// appended '/' lets a folder ending in that segment match. E.g.
						// /storage/emulated/0/Download/x with removePath Download gives
						// Download/x. If the segment is absent, indexOf gives -1, the start
						// becomes 0 and the full path is kept.
						path=path.substring((path+"/").indexOf("/"+removePath+"/")+1);
						selectedApp.label=path;

						selectedFilesList.add(selectedApp);
					}
				}
				// Logs this folder's entry count, subfolders included, not the number of entries
				// added.
				Logger.info("file no is ",Integer.toString(files.length));

			}
			else
			{
				Logger.verbose("TAG", "Folder has No list of Files");
			}

		}

	}




	public static void dismissProgressDialog() {
		// Any exception from isShowing or dismiss is printed and swallowed; a null or hidden
		// dialog is skipped.
		try {
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static void vibrate2() {
		// Vibrates for 2000 ms using the application context.
		Vibrator vibrator = (Vibrator)  AppUtils.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(2000); // deprecated

	}

}
