/*
 * Lists document and archive files from the "Sender/other" folder under FileOpener's root
 * directory as a single-column history list. onCreateView inflates the layout, builds the folder
 * path and starts FileLoadTask. The task scans the folder off the main thread and turns each
 * matching file into an ApkInfo with its name, absolute path in label, size and an icon drawn by
 * toBitmap. onPostExecute then shows the empty view or a RecyclerView fed by FileHistoryAdapter.
 * historyPath must be set before the task starts, since doInBackground reads it.
 */
package sia.filetransfer.sharefile.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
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

import sia.filetransfer.sharefile.adapter.FileHistoryAdapter;
import sia.filetransfer.sharefile.apkinfo.ApkInfo;
import sia.filetransfer.sharefile.utils.FileOpener;

public class FileHistortFragment extends Fragment {
    RecyclerView recyclerView;
    RelativeLayout emptyView;
    View rootView;
    private String historyPath;
    ArrayList<ApkInfo> files = new ArrayList();
    ArrayList<File> fileList = new ArrayList();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_all_history, container, false);
        this.historyPath = FileOpener.getRootDirectory() + File.separator + "Sender" + File.separator + "other";
        this.recyclerView = this.rootView.findViewById(R.id.rvAllData);
        this.emptyView = this.rootView.findViewById(R.id.rlNoData);

        // A new task is started on each onCreateView, so every call rescans the folder and
        // replaces the adapter.
        new FileLoadTask().execute();
        return this.rootView;
    }

    /**
     * fileItems is filled only in doInBackground and read only in onPostExecute. AsyncTask runs
     * onPostExecute on the main thread after the background step has ended, so the two never touch
     * the list at once.
     */
    public final class FileLoadTask extends AsyncTask<Void, Void, Void> {
        ApkInfo currentItem;
        ArrayList<ApkInfo> fileItems = new ArrayList();

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            if (this.fileItems != null && this.fileItems.size() > 0) {
                this.fileItems.clear();
            }
        }

        @Override
        public final Void doInBackground(Void... voids) {
            // listFiles returns null when the path is not a readable directory. The length check
            // below then throws inside the try, the exception is printed and fileItems stays
            // empty, so the empty view is shown.
            File[] files = new File("" + historyPath).listFiles();
            try {
                this.fileItems.clear();
                if (files.length != 0) {
                    for (int i = 0; i < files.length; i++) {
                        String filePath = files[i].getAbsolutePath();
                        String fileName = files[i].getName();
                        long fileSize = files[i].length();
                        // The name's ending decides, so "a.pdf.part" is not listed.
                        if (fileName.endsWith(".txt") || fileName.endsWith(".docx") || fileName.endsWith(".xlsx") || fileName.endsWith(".pdf") || fileName.endsWith(".zip")
                                || fileName.endsWith(".rar") || fileName.endsWith(".doc") || fileName.endsWith(".xls")) {

                            // The icon tests further down omit the dot, which is enough because
                            // this check already required a dotted extension, so each listed type
                            // reaches one branch: rar, docx and doc use ic_zip, while xls and xlsx
                            // use ic_excel.
                            currentItem = new ApkInfo();
                            currentItem.name = fileName;
                            currentItem.label = filePath;
                            currentItem.size = fileSize;

                            // "docx" is tested before "doc".
                            if (fileName.endsWith("txt")) {
                                currentItem.icon = toBitmap(FileHistortFragment.this.getResources().getDrawable(R.drawable.ic_text));
                            } else if (fileName.endsWith("pdf")) {
                                currentItem.icon = toBitmap(FileHistortFragment.this.getResources().getDrawable(R.drawable.ic_pdf));
                            } else if (fileName.endsWith("zip")) {
                                currentItem.icon = toBitmap(FileHistortFragment.this.getResources().getDrawable(R.drawable.ic_zip));
                            } else if (fileName.endsWith("rar")) {
                                currentItem.icon = toBitmap(FileHistortFragment.this.getResources().getDrawable(R.drawable.ic_zip));
                            } else if (fileName.endsWith("docx")) {
                                currentItem.icon = toBitmap(FileHistortFragment.this.getResources().getDrawable(R.drawable.ic_zip));
                            } else if (fileName.endsWith("xlsx")) {
                                currentItem.icon = toBitmap(FileHistortFragment.this.getResources().getDrawable(R.drawable.ic_excel));
                            } else if (fileName.endsWith("doc")) {
                                currentItem.icon = toBitmap(FileHistortFragment.this.getResources().getDrawable(R.drawable.ic_zip));
                            } else if (fileName.endsWith("xls")) {
                                currentItem.icon = toBitmap(FileHistortFragment.this.getResources().getDrawable(R.drawable.ic_excel));
                            }

                            // An exception from toBitmap or a file call leaves the whole loop
                            // through the outer catch: files after it are not listed, while those
                            // already added remain.
                            this.fileItems.add(currentItem);

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public final void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Visibility depends on the count alone; the RecyclerView still gets its adapter when
            // the list is empty.
            FileHistortFragment.this.emptyView.setVisibility(this.fileItems.size() > 0 ? View.GONE : View.VISIBLE);
            FileHistoryAdapter fileHistoryAdapter = new FileHistoryAdapter(FileHistortFragment.this.getActivity(), this.fileItems);
            FileHistortFragment.this.recyclerView.setHasFixedSize(true);
            // A span count of 1 makes the grid a single column.
            FileHistortFragment.this.recyclerView.setLayoutManager(new GridLayoutManager(FileHistortFragment.this.getActivity(), 1));
            FileHistortFragment.this.recyclerView.setAdapter(fileHistoryAdapter);
        }
    }

    /**
     * Draws the drawable at its intrinsic size onto a new ARGB_8888 bitmap. Bitmap.createBitmap
     * throws on a width or height of zero or less, so a drawable reporting no intrinsic size (-1)
     * makes this throw.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
