/*
 * Feeds a RecyclerView with video FileRecords: each row shows a thumbnail, name, size and a
 * checkbox, and one empty footer row follows the last video. Checking a row marks its record and
 * appends a SelectedApp describing the file to selectedItems, then notifies selectionListener;
 * unchecking marks the record and removes an equal SelectedApp if one is found. A tap or a long
 * press on a row opens the file with FileOpener. The videos list is held by reference, so checked
 * flags are written into the caller's records.
 */
package sia.filetransfer.sharefile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.share.transfer.receive.sender.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import sia.filetransfer.sharefile.MainActivity;
import sia.filetransfer.sharefile.model.FileRecord;
import sia.filetransfer.sharefile.model.SelectedApp;
import sia.filetransfer.sharefile.utils.FileOpener;
import sia.filetransfer.sharefile.utils.Logger;
import sia.filetransfer.sharefile.utils.StringUtils;
import sia.filetransfer.sharefile.utils.VideoUtils;

public final class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public SelectionChangedListener selectionListener;
    public ArrayList<FileRecord> videos;
    /**
     * Each entry describes a video: name, its bind position in versionCode, its size in
     * installTime, its path in packageName, id 2 and a random 32-character iconPath.
     */
    protected ArrayList<SelectedApp> selectedItems = new ArrayList<>();
    Context context;

    public VideoAdapter(Context context, ArrayList<FileRecord> videos) {
        this.context = context;
        this.videos = videos;
    }

    public final ArrayList<SelectedApp> getSelectedItems() {
        return this.selectedItems;
    }

    public final int getSelectedCount() {
        return this.selectedItems.size();
    }

    /**
     * Resets only the records' checked flags; selectedItems is left as it is, and no listener or
     * redraw is triggered.
     */
    public final void clearSelection() {
        Iterator<FileRecord> it = this.videos.iterator();
        while (it.hasNext()) {
            it.next().checked = false;
        }
    }

    @Override
    public final int getItemCount() {
        // One extra row for the footer at position videos.size(); with 3 videos there are 4 rows,
        // and position 3 is the footer.
        return this.videos.size() + 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VideoViewHolder) {
            // Only video holders reach this lookup, because the footer position equals
            // videos.size() and would be out of range for get.
            final FileRecord item = this.videos.get(position);
            VideoViewHolder vh = (VideoViewHolder) holder;
            Glide.with(this.context).load(new File(item.path)).centerCrop().into(vh.thumbnailView);
            vh.nameText.setText(item.fileName);
            vh.sizeText.setText(VideoUtils.formatSize(item.size));
            // The old listener is removed before setChecked, so restoring a recycled row's state
            // does not fire the listener from the record it showed before.
            vh.checkBox.setOnCheckedChangeListener(null);
            if (!item.checked) {
                vh.checkBox.setChecked(false);
            } else {
                vh.checkBox.setChecked(true);
            }
            vh.openListener = new ItemOpenListener() {
                @Override
                public final void onOpen() {
                    FileOpener.openFile(new File(item.path), VideoAdapter.this.context);
                }
            };
            vh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Any change to a checkbox first closes MainActivity's floating action menu if
                    // it is open.
                    if (MainActivity.fabMenu.isOpened()) {
                        MainActivity.fabMenu.close(true);
                    }
                    SelectedApp selectedItem = new SelectedApp();
                    selectedItem.name = item.fileName;
                    // position is the value captured at bind time, not a position looked up when
                    // the click happens.
                    selectedItem.versionCode = position;
                    selectedItem.id = 2;
                    selectedItem.sortOrder = 0;
                    selectedItem.installTime = item.size;
                    selectedItem.packageName = item.path;
                    // A new random string is generated on every check change, so two SelectedApps
                    // built for the same video differ in this field.
                    selectedItem.iconPath = StringUtils.randomAlphanumeric(32);
                    if (buttonView.isChecked()) {
                        Logger.error("TAG", "Add in Hashmap=>" + position);
                        item.checked = true;
                        VideoAdapter.this.selectedItems.add(selectedItem);
                        ((VideoViewHolder) holder).checkBox.setChecked(true);
                        if (VideoAdapter.this.selectionListener != null) {
                            VideoAdapter.this.selectionListener.onSelectionChanged();
                        }
                    } else if (item.checked) {
                        Logger.error("TAG", "Remove in Hashmap=>" + position);
                        item.checked = false;
                        ((VideoViewHolder) holder).checkBox.setChecked(false);
                        if (VideoAdapter.this.selectedItems.contains(selectedItem) && VideoAdapter.this.selectedItems.remove(selectedItem)) {
                            Logger.info("Tag", "Is Removed True");
                            item.checked = false;
                            if (VideoAdapter.this.selectionListener != null) {
                                VideoAdapter.this.selectionListener.onSelectionChanged();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public final int getItemViewType(int position) {
        int size;
        // Position videos.size() is the footer. onCreateViewHolder inflates video_item for view
        // type 1 and empty_layout for any other type, including the footer's 2.
        if (position == this.videos.size()) {
            size = 1;
        } else {
            size = 0;
        }
        if (size == 0) {
            return 1;
        }
        Logger.error("VIDEO ADAPTER1 IS FOOTER");
        return 2;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false));
        }
        return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_layout, parent, false));
    }

    public interface ItemOpenListener {
        void onOpen();
    }

    public interface SelectionChangedListener {
        void onSelectionChanged();
    }

    public static final class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds one video row's views; the whole row listens for both taps and long presses.
     */
    public static final class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public CheckBox checkBox;
        ItemOpenListener openListener;
        public TextView nameText;
        public ImageView thumbnailView;
        public TextView sizeText;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.thumbnailView = itemView.findViewById(R.id.iv_video_item);
            this.nameText = itemView.findViewById(R.id.tv_video_item);
            this.checkBox = itemView.findViewById(R.id.cx_video_select);
            this.sizeText = itemView.findViewById(R.id.tv_video_size);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            // openListener is set in onBindViewHolder, so a click works only after the row has
            // been bound. Both tap and long press open the file.
            ItemOpenListener listener = this.openListener;
            getPosition();
            listener.onOpen();
        }

        @Override
        public final boolean onLongClick(View view) {
            ItemOpenListener listener = this.openListener;
            getPosition();
            listener.onOpen();
            // Returning true consumes the long press, so it does not also count as a tap.
            return true;
        }
    }
}
