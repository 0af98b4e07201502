/*
 * Shows audio files already saved under the app's "Sender/audio" folder. onCreateView builds the
 * folder path, finds the views and starts LoadAudioTask. The task lists that folder on a
 * background thread, keeps only files whose path contains an audio extension, and then fills a
 * one-column RecyclerView. It shows the empty layout when nothing matched.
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

import sia.filetransfer.sharefile.adapter.AudioHistoryAdapter;
import sia.filetransfer.sharefile.apkinfo.ApkInfo;
import sia.filetransfer.sharefile.utils.FileOpener;

public class MusicHistortFragment extends Fragment {
    View rootView;
    ArrayList<ApkInfo> audioItems = new ArrayList();
    ArrayList<File> fileList = new ArrayList();
    private String folderPath;
    RelativeLayout emptyLayout;
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_all_history, container, false);

        // The folder path is the root directory from FileOpener, followed by "Sender" and then
        // "audio", joined with the platform separator.
        folderPath = FileOpener.getRootDirectory() + File.separator + "Sender" + File.separator + "audio";

        recyclerView = rootView.findViewById(R.id.rvAllData);
        emptyLayout = rootView.findViewById(R.id.rlNoData);
        // A new task runs each time the view is created, so the list reflects the folder as it is
        // at that moment.
        new LoadAudioTask().execute();
        return rootView;
    }

    /**
     * A raw AsyncTask. Its results travel through the fileItems field rather than through the
     * return value.
     */
    public final class LoadAudioTask extends AsyncTask {
        ApkInfo currentItem;
        ArrayList<ApkInfo> fileItems = new ArrayList();

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // Empties the list before each run so that a reused task does not repeat old entries.
            if (this.fileItems != null && this.fileItems.size() > 0) {
                this.fileItems.clear();
            }
        }

        @Override
        public final Object doInBackground(Object[] params) {
            return loadAudioFiles();
        }

        @Override
        public final void onPostExecute(Object result) {
            // doInBackground always returns null. The data comes back through fileItems instead.
            super.onPostExecute(result);
            // The empty layout shows only when no audio files were found.
            emptyLayout.setVisibility(this.fileItems.size() <= 0 ? View.VISIBLE : View.GONE);
            AudioHistoryAdapter adapter = new AudioHistoryAdapter(getActivity(), this.fileItems);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
            recyclerView.setAdapter(adapter);
        }

        /**
         * Runs on the background thread and fills fileItems.
         */
        private Void loadAudioFiles() {
            int i;

            // listFiles returns null when the path is missing or is not a directory.
            File file = new File("" + folderPath);
            File[] audioFilesList = file.listFiles();
            fileItems.clear();
            try {
                // A null array makes this line throw. The outer catch then swallows it and leaves
                // fileItems empty, so the empty layout is shown.
                if (audioFilesList.length != 0) {
                    for (i = 0; i < audioFilesList.length; i++) {

                        String path = audioFilesList[i].getAbsolutePath();
                        String name = audioFilesList[i].getName();
                        try {
                            // This is a case-sensitive substring test on the whole path, not a
                            // check on the extension. For example, "song.mp3.txt" passes and
                            // "SONG.MP3" does not.
                            if (path.contains(".mp3")|| path.contains(".wav")|| path.contains(".aac")) {
                                long size = audioFilesList[i].length();
                                currentItem = new ApkInfo();
                                // label holds the absolute path, name holds the bare file name,
                                // and size holds the length in bytes.
                                currentItem.label = path;
                                currentItem.name = name;
                                currentItem.size = size;
                                fileItems.add(currentItem);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } catch (Exception ex) {

            }
            return null;
        }
    }
}
