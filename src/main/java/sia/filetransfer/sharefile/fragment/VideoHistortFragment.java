/*
 * Lists the video files in the received "Sender/video" folder. onCreateView inflates the layout,
 * builds the folder path and starts a VideoLoadTask. The task scans the folder on a background
 * thread into its own items list, then on the main thread shows either that list through
 * VideoHistoryAdapter or the no-data view. Each matching file becomes an ApkInfo whose label holds
 * the absolute path, with the file name and the size in bytes.
 */
package sia.filetransfer.sharefile.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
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

import sia.filetransfer.sharefile.adapter.VideoHistoryAdapter;
import sia.filetransfer.sharefile.apkinfo.ApkInfo;
import sia.filetransfer.sharefile.utils.FileOpener;

public class VideoHistortFragment extends Fragment{
    View rootView;
    RecyclerView recyclerView;
    ArrayList<ApkInfo> videoList = new ArrayList();
    ArrayList<File> historyFiles = new ArrayList<>();
    private String folderPath;
    RelativeLayout noDataView;

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_all_history, viewGroup, false);
        // For example, FileOpener.getRootDirectory() followed by "/Sender/video" on Android's
        // separator.
        this.folderPath = FileOpener.getRootDirectory() + File.separator + "Sender" + File.separator + "video";
        this.recyclerView = this.rootView.findViewById(R.id.rvAllData);
        this.noDataView = this.rootView.findViewById(R.id.rlNoData);
        new VideoLoadTask().execute();
        return this.rootView;
    }

    // Collects the received video files in the background and shows them in the list
    public final class VideoLoadTask extends AsyncTask {
        ApkInfo currentItem;
        ArrayList<ApkInfo> items = new ArrayList();

        public final Object doInBackground(Object[] params) {
            return loadData();
        }

        public final void onPreExecute() {
            super.onPreExecute();
            if (this.items != null && this.items.size() > 0) {
                this.items.clear();
            }
        }

        public final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // With zero matches the no-data view shows, and the adapter is still attached with the
            // empty list.
            VideoHistortFragment.this.noDataView.setVisibility(this.items.size() <= 0 ? View.VISIBLE : View.GONE);
            VideoHistoryAdapter videoHistoryAdapter = new VideoHistoryAdapter(VideoHistortFragment.this.getActivity(), this.items);
            VideoHistortFragment.this.recyclerView.setHasFixedSize(true);
            // A single-column grid, so the items stack as one vertical list.
            VideoHistortFragment.this.recyclerView.setLayoutManager(new GridLayoutManager(VideoHistortFragment.this.getActivity(), 1));
            VideoHistortFragment.this.recyclerView.setAdapter(videoHistoryAdapter);
        }

        /**
         * Always returns null. onPostExecute reads the filled items list, not the task result.
         */
        private Void loadData() {
            // If the folder is missing, listFiles returns null, and the outer catch ends the scan
            // with no items.
            File[] files = new File(folderPath).listFiles();

            try {
                if (files.length != 0) {
                    for (int i = 0; i < files.length; i++) {
                        String absolutePath = files[i].getAbsolutePath();
                        String name = files[i].getName();
                        try {
                            // The name's ending decides, in any case: "clip.MP4" is listed, while
                            // "a.mp4.txt" is not. Files ending in .gif are counted as videos too.
                            String lowerName = name.toLowerCase();
                            if (lowerName.endsWith(".mp4") || lowerName.endsWith(".3gp") || lowerName.endsWith(".ogg") || lowerName.endsWith(".wmv") || lowerName.endsWith(".flv") || lowerName.endsWith(".avi") || lowerName.endsWith(".mpe") || lowerName.endsWith(".mpeg") || lowerName.endsWith(".vob") || lowerName.endsWith(".gif") || lowerName.endsWith(".mkv")) {
                                this.currentItem = new ApkInfo();
                                this.currentItem.label = absolutePath;
                                this.currentItem.name = name;
                                // Size in bytes, as reported by File.length.
                                this.currentItem.size = files[i].length();
                                this.items.add(this.currentItem);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            return null;
        }
    }
}
