/*
 * Lists the user-installed apps on the device as FileEntry records and hands them to a client in
 * pages of 25, caching each app icon as a PNG on external storage. getAppList asks the
 * PackageManager for installed packages, drops those flagged as system apps through
 * collectUserPackages, and turns each remaining package into an entry with its label, uid, icon
 * bitmap, APK path and formatted APK size. getAppBatch rebuilds that whole list on every call. It
 * then uses MediaListHandler.defaultStatus as a shared static offset, so successive calls return
 * successive pages, and appLinksEnabled tells whether more remain. Nothing in this class moves
 * defaultStatus back toward 0.
 */
package sia.filetransfer.pcserver.media;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sia.filetransfer.pcserver.ServerConfig.ServerSettings;
import sia.filetransfer.pcserver.handler.MediaListHandler;
import sia.filetransfer.pcserver.video.model.FileEntry;

public final class AppUtils {

    /**
     * index is the position in the filtered user-package list, so it runs from 0 to n-1 without
     * gaps, and this is the order getAppBatch pages over.
     */
    public static List<FileEntry> getAppList(Context context) {
        Log.d("TAG", "All Appp");

        PackageManager packageManager;

        packageManager = context.getPackageManager();

        ArrayList<PackageInfo> userPackages = new ArrayList<>();

        collectUserPackages(userPackages, packageManager);

        List<FileEntry> appEntry = new ArrayList<>();

        Log.d("Tag", "PackageSize=" + userPackages.size());

        for (int i = 0; i < userPackages.size(); i++) {

            FileEntry entryAppEntry = new FileEntry();

            // The display label comes from the PackageManager; the package name goes into fileName
            // instead.
            entryAppEntry.title = String.valueOf(userPackages.get(i).applicationInfo.loadLabel(context.getPackageManager()));

            String packageName = String.valueOf(userPackages.get(i).applicationInfo.packageName);

            // The uid, not the package name, becomes the id string.
            entryAppEntry.id = String.valueOf(userPackages.get(i).applicationInfo.uid);

            entryAppEntry.index = i;

            Drawable icon = userPackages.get(i).applicationInfo.loadIcon(context.getPackageManager());

            // The icon is drawn at its intrinsic size onto an ARGB_8888 bitmap so it can later be
            // saved as PNG. setBounds to the full canvas is needed because a drawable with empty
            // bounds draws nothing.
            Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);

            entryAppEntry.thumbnail = bitmap;

            entryAppEntry.thumbPath = "";

            entryAppEntry.fileName = packageName;

            // If the lookup below throws, length stays 0 and src stays empty, so the entry still
            // appears with path "" and size "0 B".
            long length = 0;

            String src = "";

            try {
                // The path stored is sourceDir, while the size is read from the file at
                // publicSourceDir; each one triggers its own getApplicationInfo call.
                src = context.getPackageManager().getApplicationInfo(userPackages.get(i).packageName, 0).sourceDir;
                File apkFile = new File(context.getPackageManager().getApplicationInfo(userPackages.get(i).packageName, 0).publicSourceDir);
                length = apkFile.length();
            } catch (Exception e) {
                e.printStackTrace();
            }

            entryAppEntry.path = src;

            entryAppEntry.size = MusicUtils.formatSize(length);

            entryAppEntry.visible = true;

            // These flags are only ever set to true here; when a setting is off the field is left
            // as FileEntry initialises it.
            if (ServerSettings.allowDownload) {
                entryAppEntry.canDownload = true;
            }

            if (ServerSettings.allowDelete) {
                entryAppEntry.canDelete = true;
            }

            appEntry.add(entryAppEntry);

        }

        return appEntry;
    }

    /**
     * Clears result, then keeps only packages whose flags lack the FLAG_SYSTEM bit. Any exception
     * is printed and swallowed, so result may hold a partial list or stay empty, and getAppList
     * then just yields fewer entries.
     */
    private static void collectUserPackages(ArrayList<PackageInfo> result, PackageManager pm) {
        List<PackageInfo> packages;
        result.clear();
        PackageInfo pkgInfoAllUser[] = null;
        try {

            packages = pm.getInstalledPackages(0);
            pkgInfoAllUser = packages.toArray(new PackageInfo[packages.size()]);

            for (int i = 0; i < pkgInfoAllUser.length; ++i) {
                PackageInfo pi = pkgInfoAllUser[i];
                if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    continue;
                } else {
                    result.add(pi);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example with 60 apps and defaultStatus at 0: successive calls return items 0–24 (offset 25,
     * flag true), 25–49 (offset 50, flag true), then 50–59 (60 > 75 is false, so offset 60, flag
     * false). A further call returns an empty list. Because the test is strict, 50 apps at offset
     * 25 give a last page of 25–49 with the flag already false.
     */
    public static List<FileEntry> getAppBatch(Context context) {
        List<FileEntry> fileEntries = new ArrayList<>();
        List<FileEntry> appList;

        appList = getAppList(context);
        int itemsPerPage = 25;
        int size = appList.size();

        Log.d("Tag", "AppListSize=" + size);

        int count;

        // Advance the paging offset; the flag tells whether more apps remain
        if (size > MediaListHandler.defaultStatus + itemsPerPage) {
            count = MediaListHandler.defaultStatus;
            MediaListHandler.appLinksEnabled = true;
            MediaListHandler.defaultStatus = MediaListHandler.defaultStatus + itemsPerPage;
        } else {
            count = MediaListHandler.defaultStatus;
            MediaListHandler.defaultStatus = size;
            MediaListHandler.appLinksEnabled = false;
        }

        // If the list has shrunk below the stored offset, count is at or past the new
        // defaultStatus and the loop adds nothing.
        for (int i = count; i < MediaListHandler.defaultStatus; i++) {

            File cacheImage;

            FileEntry entry = new FileEntry();

            final Bitmap bm = appList.get(i).thumbnail;

            String uniqueName = appList.get(i).fileName;

            // Thumbnails are cached under the external storage root in .ws/.temp/, named by
            // package name; only the .temp level is created here.
            String temp = Environment.getExternalStorageDirectory().toString() + "/.ws/";

            final String folderName = ".temp";

            if (bm != null) {
                Log.d("TAG", "THumbImage==" + bm.toString());

                cacheImage = new File(temp, folderName);

                if (!cacheImage.exists()) {
                    cacheImage.mkdir();
                }

                File newImage = new File(temp + "/" + folderName + "/", uniqueName);
                // An existing file is reused as is, so each package name's icon is written only
                // once.
                if (!newImage.exists()) {
                    Log.d("", "Temp not exists");
                    File file = new File(cacheImage.getPath(), uniqueName);

                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file.getPath());
                        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                        // PNG is a lossless format, the compression factor (100) is ignored
                    } catch (Exception e) {
                        e.printStackTrace();
                        entry.id = appList.get(i).id;
                        entry.index = appList.get(i).index;
                        entry.thumbPath = temp + ".temp/" + uniqueName;
                        entry.fileName = uniqueName;
                        entry.title = appList.get(i).title;
                        entry.size = appList.get(i).size;
                        entry.path = appList.get(i).path;
                        entry.type = "App";
                        fileEntries.add(entry);
                        continue;
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.d("", "Exists==" + uniqueName);
                }
            }
            // The bitmap itself is not copied. The client gets only thumbPath, which is set even
            // when bm was null and no file was written.
            entry.id = appList.get(i).id;
            entry.index = appList.get(i).index;
            entry.thumbPath = temp + ".temp/" + uniqueName;
            entry.fileName = uniqueName;
            entry.title = appList.get(i).title;
            entry.size = appList.get(i).size;
            entry.path = appList.get(i).path;
            entry.type = "App";
            fileEntries.add(entry);
        }
        return fileEntries;
    }
}
