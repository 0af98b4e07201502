/*
 * Lists device audio as a grouped, selectable list that the user can send or delete. initViews
 * loads the items from MediaUtils on a worker thread and posts a message to handler. The handler
 * sorts the items by name, wraps a MusicAdapter in a SectionAdapter with one header per distinct
 * name, and swaps the loading bar for either the list or the empty view. Selection changes come
 * back through onSelectionChanged to updateBottomBar. The send, close and delete listeners read
 * and clear the adapter's selection. musicAdapter stays null until the handler has run, and those
 * listeners use it without a null check.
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
import sia.filetransfer.sharefile.adapter.MusicAdapter;
import sia.filetransfer.sharefile.adapter.SectionAdapter;
import sia.filetransfer.sharefile.base.BaseFragment;
import sia.filetransfer.sharefile.model.SelectedApp;
import sia.filetransfer.sharefile.model.TransferDetail;
import sia.filetransfer.sharefile.utils.AppUtils;
import sia.filetransfer.sharefile.utils.MediaUtils;

public class MusicFragment extends BaseFragment implements MusicAdapter.SelectionListener {
    private Button sendButton2;
    private LinearLayout bottomFrame;
    private TextView countText2;
    AdView adView;
    private LinearLayout emptyView;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ProgressBar loadingBar;

    SectionAdapter groupedAdapter;
    /**
     * Holds SectionAdapter.Section objects, one per distinct name, each pointing at the first
     * position of its group in the sorted musicFiles.
     */
    ArrayList<Object> groupHeaders;
    /**
     * Assigned on the worker thread started by initViews and read on the handler's thread. The
     * delete listener also shrinks it in place.
     */
    List<TransferDetail> musicFiles;
    MusicAdapter musicAdapter;


    /**
     * MusicAdapter calls this through selectionListener, which the handler sets, whenever a row is
     * checked or unchecked. It keeps the bottom bar count in step with the adapter.
     */
    @Override
    public final void onSelectionChanged() {
        if (musicAdapter != null) {
            updateBottomBar(musicAdapter.getSelectedCount());
        }
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);

        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        recyclerView = view.findViewById(R.id.recycle_music);
        emptyView = view.findViewById(R.id.linear_empty_music);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        loadingBar = view.findViewById(R.id.loading_music);
        bottomFrame = view.findViewById(R.id.bottom_send_frame);
        countText2 = view.findViewById(R.id.bottom_txt_count);
        sendButton2 = view.findViewById(R.id.bottom_btn_send);

        // setOnClickListener keeps only one listener. Whichever of createView or setupListeners
        // runs last decides what this button does.
        sendButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                List<SelectedApp> checkedItems = musicAdapter.getSelectedItems();
                controller.onFileList(new ArrayList<SelectedApp>(checkedItems));

            }
        });
        return view;
    }

    /**
     * Handler() binds to the Looper of the thread that builds the fragment, so handleMessage can
     * touch views. This handler ignores msg.what, so any message rebuilds the list.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (musicFiles != null && musicFiles.size() > 0) {
                loadingBar.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                // Sorting puts equal names next to each other, which the header loop depends on.
                // For example, names [b, null, a] sort to [a, b, null], because a null name
                // compares as "Other".
                Collections.sort(musicFiles, new Comparator<TransferDetail>() {
                    @Override
                    public int compare(TransferDetail e1, TransferDetail e2) {
                        String d1 = e1.name == null ? "Other" : e1.name;
                        String d2 = e2.name == null ? "Other" : e2.name;
                        return d1.compareTo(d2);
                    }
                });
                musicAdapter = new MusicAdapter(getContext(), musicFiles);
                // Registers this fragment so that selection changes in the adapter reach
                // onSelectionChanged.
                musicAdapter.selectionListener = MusicFragment.this;
                groupHeaders = new ArrayList();

                // One section header per distinct group name, starting at its first item
                for (int j = 0; j < musicFiles.size(); j++) {
                    SectionAdapter.Section section = new SectionAdapter.Section();

                    section.title = musicFiles.get(j).name == null ? "Other" : musicFiles.get(j).name;
                    // A probe Section that carries only the title is looked up with indexOf. A
                    // header with the current index is added only when that lookup finds nothing.
                    // For example, sorted names [a, a, b] give the headers (0,"a") and (2,"b").
                    if (groupHeaders.indexOf(section) < 0) {
                        groupHeaders.add(new SectionAdapter.Section(j, musicFiles.get(j).name == null ? "Other" : musicFiles.get(j).name));
                    }
                }
                groupedAdapter = new SectionAdapter(getActivity(), musicAdapter);
                groupedAdapter.setSections(groupHeaders.toArray(new SectionAdapter.Section[groupHeaders.size()]));
                recyclerView.setAdapter(groupedAdapter);
                return;
            }
            // Reached when the loaded list is null or empty. The loading bar is hidden and the
            // empty view is shown in place of the list.
            loadingBar.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public final void setupListeners() {

        sendButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The selection is copied before clearSelectionAndRefresh empties the adapter's
                // list, so the submitted list keeps its items.
                submitList(new ArrayList(musicAdapter.getSelectedItems()));
                clearSelectionAndRefresh();

            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Clears both the list returned by getSelectedItems and the adapter's own
                // selection state. It then redraws the rows and resets the count.
                musicAdapter.getSelectedItems().clear();
                musicAdapter.clearSelection();
                musicAdapter.notifyDataSetChanged();
                updateBottomBar(musicAdapter.getSelectedCount());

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
                        AppUtils.showProgressDialog(getActivity(), "Deleting Files..");

                        // Each selected item's packageName is used as a file path. The selection
                        // is not changed inside this loop, so re-reading its size on each pass is
                        // stable.
                        for (int i = 0; i < musicAdapter.getSelectedItems().size(); i++) {

                            SelectedApp selectedApp = musicAdapter.getSelectedItems().get(i);
                            File file = new File(selectedApp.packageName);

                            if (file.delete()) {

                                // Removes every list entry whose path matches the deleted file,
                                // including duplicates. A file that fails to delete keeps its
                                // entries.
                                Iterator<TransferDetail> iterator = musicFiles.iterator();
                                while (iterator.hasNext()) {
                                    TransferDetail detail = iterator.next();
                                    if (detail.path.equals(selectedApp.packageName)) {
                                        iterator.remove();
                                    }
                                }
                            }

                        }

                        musicAdapter.notifyDataSetChanged();

                        // Removing items shifts positions, so the headers are rebuilt from the
                        // start. For example, [a, a, b] minus one "a" becomes [a, b], which gives
                        // (0,"a") and (1,"b").
                        groupHeaders = new ArrayList();
                        for (int j = 0; j < musicFiles.size(); j++) {
                            SectionAdapter.Section section = new SectionAdapter.Section();
                            section.title = musicFiles.get(j).name == null ? "Other" : musicFiles.get(j).name;
                            if (groupHeaders.indexOf(section) < 0) {
                                groupHeaders.add(new SectionAdapter.Section(j, musicFiles.get(j).name == null ? "Other" : musicFiles.get(j).name));
                            }
                        }

                        groupedAdapter.setSections(groupHeaders.toArray(new SectionAdapter.Section[groupHeaders.size()]));
                        groupedAdapter.notifyDataSetChanged();

                        // The selection is cleared only after all deletions finish, because the
                        // loop above reads it.
                        musicAdapter.getSelectedItems().clear();
                        musicAdapter.clearSelection();
                        reloadSelectedItems();

                        AppUtils.dismissProgressDialog();
                    }
                });


                alertDialog.setNegativeButton(getResources().getString(R.string.cancel_dialog), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancelling also drops the selection, so the bottom bar count returns to
                        // zero.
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
                // Runs off the main thread. The result reaches the views only through the message
                // sent below.
                musicFiles = MediaUtils.getAudioItems(getContext());

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // A null result sends no message, so the loading bar stays visible.
                if (musicFiles != null) {
                    Message msg = new Message();
                    msg.what = 327;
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
     * Used after sending and after a cancelled delete. It requires musicAdapter to be non-null.
     */
    public final void clearSelectionAndRefresh() {
        musicAdapter.getSelectedItems().clear();
        musicAdapter.clearSelection();
        musicAdapter.notifyDataSetChanged();
        reloadSelectedItems();
    }

    public final void reloadSelectedItems() {
        if (musicAdapter != null) {
            updateBottomBar(musicAdapter.getSelectedCount());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // The shared floating menu is shown whenever this page becomes visible. Nothing here
            // hides it.
            MainActivity.fabMenu.setVisibility(View.VISIBLE);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
