/*
 * Lists JPG, JPEG and PNG files from the "Sender/image" folder under FileOpener's root directory
 * as a single-column history list. onCreateView sets historyPath and starts ImageLoadTask. Its
 * background step turns each matching file into an ApkInfo holding the absolute path in label, the
 * name and the size. Its onPostExecute then shows the empty view or hands the list to
 * ImageHistoryAdapter.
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

import sia.filetransfer.sharefile.adapter.ImageHistoryAdapter;
import sia.filetransfer.sharefile.apkinfo.ApkInfo;
import sia.filetransfer.sharefile.utils.FileOpener;

public class ImageHistortFragment extends Fragment {
    RecyclerView recyclerView;
    RelativeLayout emptyView;
    View rootView;
    ArrayList<ApkInfo> files = new ArrayList<>();
    ArrayList<File> fileList = new ArrayList<>();
    private String historyPath;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_all_history, container, false);
        this.historyPath = FileOpener.getRootDirectory() + File.separator + "Sender" + File.separator + "image";
        this.recyclerView = this.rootView.findViewById(R.id.rvAllData);
        this.emptyView = this.rootView.findViewById(R.id.rlNoData);
        // A new task is started on each onCreateView, so every call rescans the folder.
        new ImageLoadTask().execute();
        return this.rootView;
    }


    public final class ImageLoadTask extends AsyncTask<Void, Void, Void> {
        ApkInfo currentItem;
        ArrayList<ApkInfo> fileItems = new ArrayList<>();

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            if (this.fileItems != null && this.fileItems.size() > 0) {
                this.fileItems.clear();
            }
        }

        @Override
        public final Void doInBackground(Void... voids) {
            // listFiles gives null when the folder is missing or unreadable. The length check then
            // throws into the outer catch, which ignores it, leaving fileItems empty so the empty
            // view shows.
            File[] files = new File("" + historyPath).listFiles();
            try {
                this.fileItems.clear();
                if (files.length != 0) {
                    for (int i = 0; i < files.length; i++) {
                        String filePath = files[i].getAbsolutePath();
                        // The inner try limits a failure to one file, so the loop goes on with the
                        // next entry.
                        try {
                            // The name's ending decides, in any case: ".jpeg" is its own case
                            // because ".jpg" does not match it.
                            String lowerName = files[i].getName().toLowerCase();
                            if (lowerName.endsWith(".jpg") || lowerName.endsWith(".png") || lowerName.endsWith(".jpeg")) {
                                // No icon is set here, unlike in the file history list; only the
                                // name, path and size are stored.
                                currentItem = new ApkInfo();
                                currentItem.label = filePath;
                                currentItem.name = files[i].getName();
                                currentItem.size = files[i].length();
                                this.fileItems.add(currentItem);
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

        @Override
        public final void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // fileItems is read here on the main thread only after doInBackground has finished
            // filling it.
            ImageHistortFragment.this.emptyView.setVisibility(this.fileItems.size() > 0 ? View.GONE : View.VISIBLE);
            ImageHistoryAdapter fileHistoryAdapter = new ImageHistoryAdapter(ImageHistortFragment.this.getActivity(), this.fileItems);
            ImageHistortFragment.this.recyclerView.setHasFixedSize(true);
            // A span count of 1 lays the grid out as a single column.
            ImageHistortFragment.this.recyclerView.setLayoutManager(new GridLayoutManager(ImageHistortFragment.this.getActivity(), 1));
            ImageHistortFragment.this.recyclerView.setAdapter(fileHistoryAdapter);
        }
    }
}
