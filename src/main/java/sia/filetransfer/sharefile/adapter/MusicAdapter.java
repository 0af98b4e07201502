/*
 * Lists music tracks, each with a checkbox, and lets a tap or long press open the track's file.
 * Binding copies a TransferDetail's fields into a MusicViewHolder and installs two closures over
 * that item: a click handler that passes its path to FileOpener, and a checkbox listener that
 * updates the item's flag, adds or removes a SelectedApp and calls selectionListener. The checkbox
 * listener is cleared before the stored state is applied. Callers read the selection through
 * getSelectedItems and getSelectedCount.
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

import com.share.transfer.receive.sender.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sia.filetransfer.sharefile.MainActivity;
import sia.filetransfer.sharefile.model.SelectedApp;
import sia.filetransfer.sharefile.model.TransferDetail;
import sia.filetransfer.sharefile.utils.FileOpener;
import sia.filetransfer.sharefile.utils.Logger;
import sia.filetransfer.sharefile.utils.MediaUtils;
import sia.filetransfer.sharefile.utils.StringUtils;

/**
 * Adapter for music rows followed by one trailing empty row. Each item's checked state is kept in
 * TransferDetail.checked, and selectedItems gets one SelectedApp record for each check.
 */
public final class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected ArrayList<SelectedApp> selectedItems = new ArrayList<SelectedApp>();

    public interface SelectionListener {
        void onSelectionChanged();
    }
    public interface ItemClickListener {
        void onItemClicked();
    }
    public SelectionListener selectionListener;

    public ArrayList<TransferDetail> musicItems;
    Context context;

    public MusicAdapter(Context context, List<TransferDetail> musicItems) {
        this.context = context;
        // The list must be an ArrayList at runtime, or this cast throws ClassCastException.
        this.musicItems = (ArrayList<TransferDetail>) musicItems;
    }

    /**
     * Returns the adapter's own list, not a copy, so callers see later changes and can change it.
     */
    public final ArrayList<SelectedApp> getSelectedItems() {
        return selectedItems;
    }

    public final int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Resets the checked flag on every item. onBindViewHolder reads that flag to set each
     * checkbox. selectedItems is not touched here.
     */
    public final void clearSelection() {
        Iterator<TransferDetail> it = musicItems.iterator();
        while (it.hasNext()) {
            it.next().checked = false;
        }
    }

    // One extra empty item follows the music items.
    public final int getItemCount() {
        return 1 + musicItems.size();
    }

    /**
     * The row just past the last track gets type 2 and all others type 1; with three tracks,
     * getItemCount is 4 and position 3 is the empty row.
     */
    public final int getItemViewType(int position) {
        return position == musicItems.size() ? 2 : 1;
    }

    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The trailing empty row has no data, so its holder is left as inflated.
        if (!(holder instanceof MusicViewHolder)) {
            return;
        }
        final TransferDetail musicItem = (TransferDetail) musicItems.get(position);
        final MusicViewHolder musicViewHolder = (MusicViewHolder) holder;
        MediaUtils.loadAlbumArt(context, musicItems.get(position).albumId);
        musicViewHolder.durationView.setText("" + MediaUtils.formatDuration(musicItem.duration));
        musicViewHolder.sizeView.setText(MediaUtils.formatSize(musicItem.size));
        musicViewHolder.titleView.setText(musicItem.title);
        musicViewHolder.albumView.setText(musicItem.name);
        // Removing the listener first keeps the setChecked calls below from firing the listener
        // left over from this holder's earlier row.
        musicViewHolder.checkBox.setOnCheckedChangeListener(null);
        if (!musicItem.checked) {
            Logger.verbose("TAG", "Not Contains Key" + position);
            musicViewHolder.checkBox.setChecked(false);
        } else {
            Logger.verbose("TAG", "Contains Key" + position);
            musicViewHolder.checkBox.setChecked(true);
        }
        musicViewHolder.clickListener = new ItemClickListener() {
            public void onItemClicked() {
                FileOpener.openFile(new File(musicItem.path), context);
            }
        };
        musicViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Any checkbox change first closes the shared floating menu in MainActivity if it
                // is open.
                if (MainActivity.fabMenu.isOpened()) {
                    MainActivity.fabMenu.close(true);
                }
                // A new record is built on each change, holding the row position, title, size and
                // path; its id is 1, where PictureAdapter uses 0.
                SelectedApp selectedModel = new SelectedApp();
                selectedModel.name = musicItem.title;
                selectedModel.versionCode = position;
                selectedModel.id = 1;
                selectedModel.installTime = musicItem.size;
                selectedModel.packageName = musicItem.path;
                selectedModel.iconPath = StringUtils.randomAlphanumeric(32);
                selectedModel.sortOrder = 0;
                // Checking sets the flag, appends the record and notifies; the setChecked(true)
                // that follows matches the current state, so it fires no second change.
                if (compoundButton.isChecked()) {
                    Logger.error("TAG", "Add in Hashmap=>" + position);
                    musicItem.checked = true;
                    selectedItems.add(selectedModel);
                    ((MusicViewHolder) holder).checkBox.setChecked(true);
                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged();
                    }
                } else if (musicItem.checked) {
                    // Unchecking acts only on an item marked checked. The record is dropped, and
                    // the listener called, only if selectedItems holds an entry equal to the new
                    // record under SelectedApp.equals.
                    musicItem.checked = false;
                    ((MusicViewHolder) holder).checkBox.setChecked(false);
                    if (selectedItems.contains(selectedModel) && selectedItems.remove(selectedModel)) {
                        Logger.info("Tag", "Is Removed True");
                        musicItem.checked = false;
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged();
                        }
                    }
                }
            }
        });
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 1 gets the empty layout, which covers the trailing row's type
        // 2.
        if (viewType != 1) {
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_layout, parent, false));
        }
        return new MusicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.music_item, parent, false));
    }

    public static final class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static final class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView titleView;
        public TextView albumView;
        public TextView durationView;
        public TextView sizeView;
        public ImageView icon;
        public CheckBox checkBox;
        /**
         * Set on each bind to open that row's file; both click and long click call it.
         */
        ItemClickListener clickListener;

        public MusicViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_music_item);
            titleView = itemView.findViewById(R.id.tv_music_item);
            albumView = itemView.findViewById(R.id.tv_music_album);
            durationView = itemView.findViewById(R.id.tv_music_duration);
            sizeView = itemView.findViewById(R.id.tv_music_size);
            checkBox = itemView.findViewById(R.id.rb_music_select);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void onClick(View view) {
            ItemClickListener listener = clickListener;
            getPosition();
            listener.onItemClicked();
        }

        public boolean onLongClick(View view) {
            ItemClickListener listener = clickListener;
            getPosition();
            listener.onItemClicked();
            return true;
        }
    }
}
