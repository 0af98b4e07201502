/*
 * Shows every image the MediaStore reports as a three-column grid under date headers, lets the
 * user pick images to send or delete, and drives the bottom bar from the selection count.
 * initViews starts a worker thread that reads the images, waits two seconds and posts message 311
 * to mainHandler. handleMessage sorts the list newest first and builds PictureAdapter with this
 * fragment as its selection listener. It wraps that adapter in a CheckSectionAdapter with one
 * section per day and records each day's positions in the static dateGroupIndex. The click
 * handlers from setupListeners all act on imageAdapter, which exists only after that message has
 * been handled.
 */
package sia.filetransfer.sharefile.fragment;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.share.transfer.receive.sender.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import sia.filetransfer.sharefile.MainActivity;
import sia.filetransfer.sharefile.adapter.CheckSectionAdapter;
import sia.filetransfer.sharefile.adapter.PictureAdapter;
import sia.filetransfer.sharefile.base.BaseFragment;
import sia.filetransfer.sharefile.model.SelectedApp;
import sia.filetransfer.sharefile.model.TransferRecord;
import sia.filetransfer.sharefile.utils.AppUtils;
import sia.filetransfer.sharefile.utils.Logger;
import sia.filetransfer.sharefile.utils.MediaScanHelper;
import sia.filetransfer.sharefile.utils.StringUtils;

public class ImageFragment extends BaseFragment implements PictureAdapter.SelectionListener {
    /**
     * Static, so it is shared by every instance and outlives the fragment. It maps a day formatted
     * as "MMM dd yyyy" to the list positions of that day's images. Each load replaces the list for
     * every day it sees and keeps keys from earlier loads that it does not see.
     */
    public static HashMap<String, ArrayList<Integer>> dateGroupIndex = new HashMap<>();
    static final String TAG = "ImageFragment";
    private static long lastTime;
    AlertDialog deleteDialog = null;
    AdView adView;
    CheckSectionAdapter groupAdapter;
    PictureAdapter imageAdapter;
    LinearLayout emptyLayout;
    ArrayList<TransferRecord> mediaItems;
    ProgressBar progressBar;
    ArrayList<Object> sectionHeaders;
    RecyclerView recyclerView;
    /**
     * Built with the default Handler constructor, which binds to the looper of the thread that
     * creates the fragment. handleMessage runs there, so its view and adapter calls happen on that
     * thread, not on the loader thread.
     */
    private Handler mainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 311: the image list has been loaded
            if (msg.what == 311) {
                // An empty list shows the empty layout instead of the grid and builds no adapters.
                if (mediaItems != null && mediaItems.size() > 0) {
                    progressBar.setVisibility(View.INVISIBLE);
                    emptyLayout.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Ascending by lastModified, then reversed, gives descending order; among equal
                    // values the reverse also flips their loaded order.
                    Collections.sort(mediaItems, new Comparator<TransferRecord>() {
                        @Override
                        public int compare(TransferRecord lhs, TransferRecord rhs) {
                            return Long.valueOf(lhs.lastModified).compareTo(rhs.lastModified);
                        }
                    });
                    Collections.reverse(mediaItems);

                    imageAdapter = new PictureAdapter(getContext(), mediaItems);
                    imageAdapter.selectionListener = ImageFragment.this;
                    sectionHeaders = new ArrayList<>();
                    // Holds the position list of the newest day added. The sort above puts images
                    // of one day next to each other, so when a header for the day already exists
                    // this is that day's list. Example: days A, A, B give headers at positions 0
                    // and 2, and dateGroupIndex A→[0, 1], B→[2].
                    ArrayList<Integer> datePositions = null;
                    // One section per date; the positions of each date are stored in dateGroupIndex
                    for (int j = 0; j < mediaItems.size(); j++) {

                        CheckSectionAdapter.Section section = new CheckSectionAdapter.Section();
                        String dateKey = StringUtils.formatDate(mediaItems.get(j).lastModified, "MMM dd yyyy");
                        section.title = StringUtils.formatDate(mediaItems.get(j).lastModified, "MMM dd yyyy");
                        // Whether a header already exists is decided by indexOf, so it rests on
                        // how Section's equals compares against this Section, which carries only a
                        // title.
                        int index = sectionHeaders.indexOf(section);
                        if (index < 0) {
                            datePositions = new ArrayList<>();
                            // The header records j, the first position of its day in the sorted
                            // list.
                            sectionHeaders.add(new CheckSectionAdapter.Section(j, StringUtils.formatDate(mediaItems.get(j).lastModified, "MMM dd yyyy")));
                            datePositions.add(j);
                            dateGroupIndex.put(dateKey, datePositions);
                        } else {
                            datePositions.add(j);
                            dateGroupIndex.put(dateKey, datePositions);
                        }

                    }

                    // The sectioned adapter wraps imageAdapter and is the one set on the
                    // RecyclerView.
                    groupAdapter = new CheckSectionAdapter(getActivity(), recyclerView, imageAdapter);

                    groupAdapter.setSections(sectionHeaders.toArray(new CheckSectionAdapter.Section[sectionHeaders.size()]));

                    recyclerView.setAdapter(groupAdapter);

                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);

                }
            }
        }
    };
    GridLayoutManager gridLayoutManager;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_picture, container, false);
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        this.recyclerView = view.findViewById(R.id.gv_picture);
        this.emptyLayout = view.findViewById(R.id.linear_empty_picture);
        this.recyclerView.setHasFixedSize(false);
        // Three images per row; setHasFixedSize(false) lets the grid's size follow its content.
        this.gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.progressBar = view.findViewById(R.id.loading);
        return view;
    }


    @Override
    public final void onSelectionChanged() {
        // Called by PictureAdapter through selectionListener, which is set when the adapter is
        // built.
        updateList();
    }

    @Override
    public final void setupListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The selection is copied into a new list first, because clearSelection then
                // empties the adapter's own list; submitList keeps the copied items.
                submitList(new ArrayList<SelectedApp>(imageAdapter.getSelectedItems()));
                clearSelection();
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                imageAdapter.getSelectedItems().clear();
                imageAdapter.clearSelection();
                imageAdapter.notifyDataSetChanged();
                updateBottomBar(imageAdapter.getSelectedCount());
            }
        });
        deleteImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From Lollipop on, the dialog uses the Material light alert theme; older
                    // versions use the activity's default theme.
                    builder = new AlertDialog.Builder(ImageFragment.this.getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(ImageFragment.this.getActivity());
                }
                builder.setTitle("Are you want to delete selected items?");
                // Not cancelable, so only the two buttons close it. Each button dismisses it
                // through deleteDialog, which is assigned below before show.
                builder.setCancelable(false);
                builder.setPositiveButton(ImageFragment.this.getResources().getString(R.string.delete_dialog), new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        ImageFragment.this.deleteDialog.dismiss();
                        AppUtils.showProgressDialog(getActivity(), "Deleting Files..");
                        for (int i = 0; i < ImageFragment.this.imageAdapter.getSelectedItems().size(); i++) {
                            SelectedApp selectedApp = ImageFragment.this.imageAdapter.getSelectedItems().get(i);
                            // The selection's packageName is used as the file path.
                            File file = new File(selectedApp.packageName);
                            // Only a file that was actually deleted loses its records in
                            // mediaItems and is passed to MediaScanHelper. A failed delete leaves
                            // the item listed and is only logged.
                            if (file.delete()) {

                                Iterator<TransferRecord> iterator = mediaItems.iterator();
                                while (iterator.hasNext()) {
                                    if (iterator.next().path.equals(selectedApp.packageName)) {
                                        iterator.remove();
                                    }
                                }
                                new MediaScanHelper(getActivity(), new File(selectedApp.packageName));
                            } else {
                                Logger.verbose(ImageFragment.TAG, "Not Deleted");
                            }
                        }
                        imageAdapter.notifyDataSetChanged();
                        // Headers are rebuilt from the remaining items with their new first
                        // positions. Unlike the load path, this does not update dateGroupIndex,
                        // which keeps the positions from loading.
                        sectionHeaders = new ArrayList<>();
                        for (int j = 0; j < mediaItems.size(); j++) {
                            CheckSectionAdapter.Section section = new CheckSectionAdapter.Section();
                            section.title = StringUtils.formatDate(mediaItems.get(j).lastModified, "MMM dd yyyy");
                            int index = sectionHeaders.indexOf(section);
                            if (index < 0) {
                                sectionHeaders.add(new CheckSectionAdapter.Section(j, StringUtils.formatDate(mediaItems.get(j).lastModified, "MMM dd yyyy")));
                            }

                        }
                        groupAdapter.setSections(sectionHeaders.toArray(new CheckSectionAdapter.Section[sectionHeaders.size()]));
                        groupAdapter.notifyDataSetChanged();
                        // Only the selected list is emptied here; updateList then refreshes the
                        // bottom bar from the adapter's count.
                        imageAdapter.getSelectedItems().clear();
                        updateList();

                        AppUtils.dismissProgressDialog();
                    }
                });
                builder.setNegativeButton(ImageFragment.this.getResources().getString(R.string.cancel_dialog), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        ImageFragment.this.deleteDialog.dismiss();
                        clearSelection();
                    }
                });
                ImageFragment.this.deleteDialog = builder.create();
                ImageFragment.this.deleteDialog.show();
            }
        });
        super.setupListeners();
    }

    @Override
    public final void initViews() {

        super.initViews();

        // The query and the file reads run on a plain thread; results reach the UI only through
        // mainHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<TransferRecord> mediaModelArrayList = new ArrayList<>();
                ContentResolver contentResolver = getContext().getContentResolver();
                // With a null projection, selection and sort order, every column of every external
                // image row is returned in the provider's order, which the handler later replaces
                // by sorting.
                Cursor cursor = contentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null,
                        null,
                        null,
                        null
                );

                if (cursor != null) {
                    Logger.verbose("TAG", "Cursor Count==>" + cursor.getCount());
                    while (cursor != null && cursor.moveToNext()) {
                        int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                        String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));

                        if (path != null && !path.isEmpty()) {
                            File file = new File(path);
                            // The time used for sorting and grouping is the file's lastModified on
                            // disk, not a MediaStore column. File.lastModified gives 0 when the
                            // file cannot be read, so such images sort last.
                            long added = file.lastModified();
                            mediaModelArrayList.add(new TransferRecord(id, title, displayName, mimeType, path, size, added));
                        } else {
                            Logger.verbose("TAG", "PictureUtills Path is Null");
                        }
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }
                // The list is handed over through this field, written on this thread and read in
                // handleMessage after sendMessage.
                mediaItems = mediaModelArrayList;
                try {
                    // The handler is messaged two seconds after loading ends, so the progress bar
                    // stays up at least that long.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mediaItems != null) {
                    Message msg = new Message();
                    msg.what = 311;
                    mainHandler.sendMessage(msg);
                }
            }


        }).start();
    }

    @Override
    public final void bindController() {
        super.bindController();
    }

    public final void updateList() {
        // Guarded because imageAdapter is null until the load message has been handled.
        if (this.imageAdapter != null) {
            updateBottomBar(this.imageAdapter.getSelectedCount());
        }
    }

    public final void clearSelection() {
        // Empties both the selected list and the adapter's own selection state, redraws every
        // cell, then refreshes the bottom bar.
        this.imageAdapter.getSelectedItems().clear();
        this.imageAdapter.clearSelection();
        this.imageAdapter.notifyDataSetChanged();
        updateList();

    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        if (visible) {
            // Becoming visible shows the activity's static fab menu; nothing here hides it when
            // the page is hidden.
            MainActivity.fabMenu.setVisibility(View.VISIBLE);
        }
        super.setUserVisibleHint(visible);
    }

}
