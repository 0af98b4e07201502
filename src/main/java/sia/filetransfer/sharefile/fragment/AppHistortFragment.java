/*
 * Lists the APK files found in the Sender/app folder under the root directory, one per row, each
 * with its own icon, file name and size. onCreateView builds the folder path, fills apkFiles
 * through loadApkFiles, and only then hands the list to the adapter. loadApkFiles also toggles the
 * no-data layout, showing it when the folder is missing or empty, or when no file yields a
 * readable APK.
 */
package sia.filetransfer.sharefile.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.share.transfer.receive.sender.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import sia.filetransfer.sharefile.adapter.AppHistoryAdapter;
import sia.filetransfer.sharefile.apkinfo.ApkInfo;
import sia.filetransfer.sharefile.utils.FileOpener;

public class AppHistortFragment extends Fragment {
    ArrayList<ApkInfo> apkFiles = new ArrayList();
    private String folderPath;
    PackageManager packageManager;
    View rootView;
    RecyclerView recyclerView;
    RelativeLayout noDataLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_all_history, container, false);
        this.recyclerView = this.rootView.findViewById(R.id.rvAllData);
        this.noDataLayout = this.rootView.findViewById(R.id.rlNoData);
        this.packageManager = this.getActivity().getPackageManager();
        // Must be set before loadApkFiles runs, since that method lists this folder.
        this.folderPath = FileOpener.getRootDirectory() + File.separator + "Sender" + File.separator + "app";
        this.recyclerView.setHasFixedSize(true);
        // A single-span grid, which lays the items out as a plain vertical list.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.getActivity(), 1));
        // Runs before the adapter is built, so the adapter starts with the filled list.
        this.loadApkFiles();
        AppHistoryAdapter historyAdapter = new AppHistoryAdapter(this.getActivity(), this.apkFiles);
        this.recyclerView.setAdapter(historyAdapter);
        historyAdapter.notifyDataSetChanged();
        new File(this.folderPath);
        return this.rootView;
    }

    private void loadApkFiles() {
        // listFiles returns null when the folder does not exist or is not a directory; that case
        // and an empty folder both show the no-data layout.
        File[] files = (new File(this.folderPath)).listFiles();
        long size;
        if (files != null && files.length > 0) {
            this.noDataLayout.setVisibility(View.GONE);
            ApkInfo apkInfo;
            if (files != null && files.length > 0) {
                // Arrays.asList is backed by the array, so reversing the list reverses files in
                // place.
                Collections.reverse(Arrays.asList(files));
            }

            Log.e("TAGAPPNAME", "name : " + files.length);
            if (files != null) {
                this.apkFiles.clear();

                for (int i = 0; i < files.length; ++i) {
                    // The suffix check is case-sensitive, so a file named APP.APK is not listed.
                    if (files[i].getName().endsWith(".apk")) {
                        size = files[i].length();
                        String path = files[i].getAbsolutePath();
                        apkInfo = new ApkInfo();
                        PackageInfo packageInfo = this.packageManager.getPackageArchiveInfo(path, 0);
                        // Archives that cannot be parsed, such as incomplete transfers, are skipped
                        if (packageInfo == null) {
                            continue;
                        }
                        // An archive read through getPackageArchiveInfo has no source paths set,
                        // and pointing both at the file lets loadIcon read the icon from it.
                        packageInfo.applicationInfo.sourceDir = path;
                        packageInfo.applicationInfo.publicSourceDir = path;
                        Drawable icon = packageInfo.applicationInfo.loadIcon(packageManager);
                        // Renders the icon drawable at its intrinsic size into an ARGB bitmap that
                        // the adapter can show.
                        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        icon.draw(canvas);

                        // label is never assigned here, so it stays null.
                        apkInfo.path = files[i].getAbsolutePath();
                        apkInfo.name = files[i].getName();
                        apkInfo.icon = bitmap;
                        apkInfo.size = size;
                        this.apkFiles.add(apkInfo);
                    }
                }
            }

            // The no-data layout was hidden above and is shown again only when every file was
            // skipped.
            if (this.apkFiles != null && this.apkFiles.size() > 0) {
            } else {
                this.noDataLayout.setVisibility(View.VISIBLE);
            }
        } else {
            this.noDataLayout.setVisibility(View.VISIBLE);
        }

    }
}
