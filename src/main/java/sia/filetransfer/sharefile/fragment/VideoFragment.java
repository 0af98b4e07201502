/*
 * Lists device videos as a selectable list, grouped by album, that the user can send or delete.
 * initViews loads the records from VideoUtils on a worker thread, waits, and then posts a message
 * that handler matches against the same code. The handler sorts the records, wraps a VideoAdapter
 * in a SectionAdapter with one header per album, and shows either the list or the empty view.
 * Selection changes reach updateBottomBar through onSelectionChanged. The send, close and delete
 * listeners then use and clear the adapter's selection. videoAdapter is null until the handler has
 * filled it, and the listeners use it without a check.
 */
package sia.filetransfer.sharefile.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.share.transfer.receive.sender.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import sia.filetransfer.sharefile.MainActivity;
import sia.filetransfer.sharefile.adapter.SectionAdapter;
import sia.filetransfer.sharefile.adapter.VideoAdapter;
import sia.filetransfer.sharefile.base.BaseFragment;
import sia.filetransfer.sharefile.model.FileRecord;
import sia.filetransfer.sharefile.model.SelectedApp;
import sia.filetransfer.sharefile.utils.AppUtils;
import sia.filetransfer.sharefile.utils.VideoUtils;

public class VideoFragment extends BaseFragment implements VideoAdapter.SelectionChangedListener {

    private Button sendButton3;
    private LinearLayout bottomFrame;
    private TextView countText3;
    AdView adView;
    private LinearLayout emptyView;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ProgressBar loadingBar;
    VideoAdapter videoAdapter;
    /**
     * Assigned on the worker thread and read on the handler's thread. The delete listener removes
     * entries from it in place.
     */
    ArrayList<FileRecord> videoFiles;
    /**
     * SectionAdapter.Section entries, each giving an album title and the position of that album's
     * first record in the sorted videoFiles.
     */
    ArrayList<Object> groupHeaders;
    SectionAdapter groupedAdapter;

    /**
     * VideoAdapter calls this through selectionListener on each check or uncheck. The null guard
     * covers calls made before the adapter exists.
     */
    @Override
    public final void onSelectionChanged() {
        if (videoAdapter != null) {
            updateBottomBar(videoAdapter.getSelectedCount());
        }
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        adView = view.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        recyclerView = view.findViewById(R.id.recycle_video);
        emptyView = view.findViewById(R.id.linear_empty_video);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        loadingBar = view.findViewById(R.id.loading_video);
        bottomFrame = view.findViewById(R.id.bottom_send_frame);
        countText3 = view.findViewById(R.id.bottom_txt_count);
        sendButton3 = view.findViewById(R.id.bottom_btn_send);
        // This listener is replaced when setupListeners sets another one on the same button.
        // setOnClickListener keeps only the most recent listener.
        sendButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                List<SelectedApp> checkedItems = videoAdapter.getSelectedItems();
                controller.onFileList(new ArrayList<SelectedApp>(checkedItems));

            }
        });
        return view;
    }

    /**
     * Handler() binds to the Looper of the thread that constructs the fragment. That lets the
     * worker thread hand results back for view updates.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the message code that initViews sends is handled. Any other message is ignored
            // without changing the views.
            if (msg.what == 375)
                if (videoFiles.size() > 0) {
                    loadingBar.setVisibility(View.INVISIBLE);
                    emptyView.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // Sections start at the first index of each album, so equal values must be
                    // adjacent. For example, [y, x, y] sorts to [x, y, y], giving sections (0,"x")
                    // and (1,"y"). A null album sorts as "Other".
                    Collections.sort(videoFiles, new Comparator<FileRecord>() {
                        @Override
                        public int compare(FileRecord e1, FileRecord e2) {
                            String d1 = e1.album == null ? "Other" : e1.album;
                            String d2 = e2.album == null ? "Other" : e2.album;
                            return d1.compareTo(d2);
                        }
                    });

                    videoAdapter = new VideoAdapter(getContext(), videoFiles);
                    // Wires selection changes in the adapter back to onSelectionChanged in this
                    // fragment.
                    videoAdapter.selectionListener = VideoFragment.this;
                    groupHeaders = new ArrayList<>();
                    // One section header per distinct group name, starting at its first item
                    for (int i = 0; i < videoFiles.size(); i++) {
                        SectionAdapter.Section section = new SectionAdapter.Section();
                        section.title = videoFiles.get(i).album == null ? "Other" : videoFiles.get(i).album;
                        // The probe Section carries only a title. A header is added only when
                        // indexOf finds no matching one. For example, sorted albums [x, x, null]
                        // give (0,"x") and (2,"Other").
                        if (groupHeaders.indexOf(section) < 0) {
                            groupHeaders.add(new SectionAdapter.Section(i, videoFiles.get(i).album == null ? "Other" : videoFiles.get(i).album));
                        }
                    }

                    groupedAdapter = new SectionAdapter(getActivity(), videoAdapter);
                    groupedAdapter.setSections(groupHeaders.toArray(new SectionAdapter.Section[groupHeaders.size()]));
                    recyclerView.setAdapter(groupedAdapter);
                } else {
                    // An empty result hides both the loading bar and the list and shows the empty
                    // view.
                    loadingBar.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                    emptyView.setVisibility(View.VISIBLE);
                }
        }
    };

    @Override
    public final void setupListeners() {
        sendButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The selection is copied before clearSelectionAndRefresh empties it, so the
                // submitted list still holds the chosen items.
                submitList(new ArrayList(videoAdapter.getSelectedItems()));
                clearSelectionAndRefresh();
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Clears the selected list and the adapter's selection state, redraws, and sets
                // the count back to zero.
                videoAdapter.getSelectedItems().clear();
                videoAdapter.clearSelection();
                videoAdapter.notifyDataSetChanged();
                updateBottomBar(videoAdapter.getSelectedCount());

            }
        });

        deleteImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder alertDialog;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    alertDialog = new AlertDialog.Builder(getActivity());
                }
                alertDialog.setTitle("Are you want to delete selected items?");
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(getResources().getString(R.string.delete_dialog), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The progress dialog stays open until the loop and the header rebuild
                        // below have finished on this thread.
                        AppUtils.showProgressDialog(getActivity(), "Deleting Files..");

                        // Each selected item's packageName is treated as a file path. The loop
                        // only reads the selection, so its size stays fixed while it runs.
                        for (int i = 0; i < videoAdapter.getSelectedItems().size(); i++) {

                            SelectedApp selectedApp = videoAdapter.getSelectedItems().get(i);
                            File file = new File(selectedApp.packageName);

                            // Only a successful delete removes entries whose path equals
                            // packageName. Files that fail to delete stay listed.
                            if (file.delete()) {

                                Iterator<FileRecord> iterator = videoFiles.iterator();
                                while (iterator.hasNext()) {
                                    FileRecord record = iterator.next();
                                    if (record.path.equals(selectedApp.packageName)) {
                                        iterator.remove();
                                    }
                                }
                            }
                        }

                        // The headers are rebuilt because removals shift positions. For example,
                        // [x, x, y] minus one "x" becomes [x, y], giving (0,"x") and (1,"y").
                        groupHeaders = new ArrayList<>();
                        for (int i = 0; i < videoFiles.size(); i++) {
                            SectionAdapter.Section section = new SectionAdapter.Section();
                            section.title = videoFiles.get(i).album == null ? "Other" : videoFiles.get(i).album;
                            if (groupHeaders.indexOf(section) < 0) {
                                groupHeaders.add(new SectionAdapter.Section(i, videoFiles.get(i).album == null ? "Other" : videoFiles.get(i).album));
                            }
                        }

                        groupedAdapter.setSections(groupHeaders.toArray(new SectionAdapter.Section[groupHeaders.size()]));
                        groupedAdapter.notifyDataSetChanged();

                        // The selected list is emptied only after the deletions, and then the
                        // bottom bar count is refreshed.
                        videoAdapter.getSelectedItems().clear();
                        reloadSelectedItems();

                        AppUtils.dismissProgressDialog();
                    }
                });

                alertDialog.setNegativeButton(getResources().getString(R.string.cancel_dialog), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancelling clears the selection, so no items stay marked after the
                        // dialog closes.
                        clearSelectionAndRefresh();

                    }
                }).show();
            }
        });

        super.setupListeners();
    }

    @Override
    public final void initViews() {
        super.initViews();
        new Thread(new Runnable() {
            public void run() {
                // The result is cast to ArrayList, so VideoUtils must return an ArrayList or this
                // line throws ClassCastException.
                videoFiles = (ArrayList<FileRecord>) VideoUtils.getVideoItems(getContext());

                try {
                    // The thread pauses for two seconds after loading and before the handler is
                    // notified, so the loading bar stays visible at least that long.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // A null result sends no message, so the loading bar stays visible.
                if (videoFiles != null) {
                    Message msg = new Message();
                    msg.what = 375;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    public final void bindController() {
        super.bindController();
    }

    /**
     * This method requires videoAdapter to be non-null. It runs after a send and after a cancelled
     * delete.
     */
    public final void clearSelectionAndRefresh() {
        videoAdapter.getSelectedItems().clear();
        videoAdapter.clearSelection();
        videoAdapter.notifyDataSetChanged();
        reloadSelectedItems();
    }

    public final void reloadSelectedItems() {
        if (videoAdapter != null) {
            updateBottomBar(videoAdapter.getSelectedCount());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // The static floating menu in MainActivity is shown each time this page becomes
            // visible. This method never hides it.
            MainActivity.fabMenu.setVisibility(View.VISIBLE);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
