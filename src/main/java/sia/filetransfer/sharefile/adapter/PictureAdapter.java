/*
 * Shows pictures, each with a checkbox, followed by one empty row, and opens PictureActivity for a
 * tapped picture. Binding loads the image file with Glide and restores the checkbox from the
 * TransferRecord's checked flag with the listener detached. It then installs a tap handler and a
 * checkbox listener bound to that record. The listener keeps the record's flag and selectedItems
 * in step and calls selectionListener. Callers read the result through getSelectedItems and
 * getSelectedCount, and clearSelection resets only the flags.
 */
package sia.filetransfer.sharefile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.share.transfer.receive.sender.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import sia.filetransfer.sharefile.MainActivity;
import sia.filetransfer.sharefile.activity.PictureActivity;
import sia.filetransfer.sharefile.model.SelectedApp;
import sia.filetransfer.sharefile.model.TransferRecord;
import sia.filetransfer.sharefile.utils.Logger;
import sia.filetransfer.sharefile.utils.StringUtils;

public final class PictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    public ArrayList<TransferRecord> pictureItems;
    /**
     * Grows by one entry for each check and shrinks only when an equal entry is found on uncheck.
     */
    protected ArrayList<SelectedApp> selectedItems = new ArrayList();
    public SelectionListener selectionListener;

    public interface ItemClickListener {
        void onItemClicked();
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }

    /**
     * Ids equal positions, so a row's id changes when items before it are added or removed.
     */
    public final long getItemId(int position) {
        return position;
    }

    public PictureAdapter(Context context, ArrayList<TransferRecord> pictureItems) {
        this.context = context;
        this.pictureItems = pictureItems;
    }

    public final ArrayList<SelectedApp> getSelectedItems() {
        return this.selectedItems;
    }

    public final int getSelectedCount() {
        return this.selectedItems.size();
    }

    /**
     * Resets every record's flag for the next bind; selectedItems keeps its entries.
     */
    public final void clearSelection() {
        Iterator it = this.pictureItems.iterator();
        while (it.hasNext()) {
            ((TransferRecord) it.next()).checked = false;
        }
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types other than 1 get the empty layout; getItemViewType gives those only to the row
        // after the last picture.
        if (viewType != 1) {
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_layout, parent, false));
        }
        return new PictureViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.picture_item, parent, false));
    }

    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PictureViewHolder) {
            final TransferRecord record = (TransferRecord) this.pictureItems.get(position);
            final PictureViewHolder pictureViewHolder = (PictureViewHolder) holder;
            // Glide loads the file into the view in the background, so the image may appear after
            // binding returns.
            Glide.with(context).load(new File(record.path)).into(pictureViewHolder.imageView);
            pictureViewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Detaching the listener before setChecked stops the restored state from reaching the
            // listener of the row this holder showed before.
            pictureViewHolder.checkBox.setOnCheckedChangeListener(null);
            if (record.checked) {
                pictureViewHolder.checkBox.setChecked(true);
            } else {
                pictureViewHolder.checkBox.setChecked(false);
            }
            // A tap opens PictureActivity, passing the record's path under the "PicturePath"
            // extra.
            pictureViewHolder.clickListener = new ItemClickListener() {
                public void onItemClicked() {
                    Logger.error("TAG", "Holder Path==>" + record.path);
                    Intent intent = new Intent();
                    intent.putExtra("PicturePath", record.path);
                    intent.setClass(context, PictureActivity.class);
                    context.startActivity(intent);
                }
            };
            pictureViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Any change first closes the shared floating menu in MainActivity if it is
                    // open.
                    if (MainActivity.fabMenu.isOpened()) {
                        MainActivity.fabMenu.close(true);
                    }
                    Logger.error("TAG", "Check Click Position==>" + position);
                    // A new SelectedApp is filled on every change with the row position, name,
                    // size and path, a random 32-character iconPath, id 0 and sortOrder 0.
                    SelectedApp selectedApp = new SelectedApp();
                    selectedApp.versionCode = position;
                    selectedApp.name = record.name;
                    selectedApp.id = 0;
                    selectedApp.installTime = record.size;
                    selectedApp.packageName = record.path;
                    selectedApp.iconPath = StringUtils.randomAlphanumeric(32);
                    selectedApp.sortOrder = 0;
                    // Checking marks the record, appends the new entry and notifies; the
                    // setChecked(true) that follows matches the current state, so it fires no
                    // second change.
                    if (compoundButton.isChecked()) {
                        Logger.error("TAG", "Add in Hashmap=>" + position);
                        record.checked = true;
                        selectedItems.add(selectedApp);
                        ((PictureViewHolder) holder).checkBox.setChecked(true);
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged();
                        }
                    } else if (!record.checked) {
                        // An uncheck of a record that is not marked checked stops here.
                        return;
                    } else {
                        Logger.error("TAG", "Remove in Hashmap=>" + position);
                        record.checked = false;
                        ((PictureViewHolder) holder).checkBox.setChecked(false);
                        // Removal depends on SelectedApp.equals finding an entry equal to the
                        // freshly built one; if none is found, nothing more happens.
                        if (!selectedItems.contains(selectedApp)) {
                            return;
                        }
                        if (selectedItems.remove(selectedApp)) {
                            Logger.info("Tag", "Is Removed True");
                            record.checked = false;
                            if (selectionListener != null) {
                                selectionListener.onSelectionChanged();
                                return;
                            }
                            return;
                        }
                        // Reached only when contains matched but remove returned false.
                        Toast toast = Toast.makeText(context, "Not Removed", Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            });
        }
    }

    // One extra empty item follows the pictures.
    public final int getItemCount() {
        return 1 + this.pictureItems.size();
    }

    /**
     * With four pictures, positions 0 to 3 are type 1, and position 4, the extra row, is type 2.
     */
    public final int getItemViewType(int position) {
        return position == this.pictureItems.size() ? 2 : 1;
    }

    public static final class PictureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CheckBox checkBox;
        /**
         * Replaced on every bind to open that row's picture; onClick forwards to it.
         */
        ItemClickListener clickListener;
        public ImageView imageView;

        public PictureViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_picture);
            checkBox = itemView.findViewById(R.id.rb_pictrue_select);
            itemView.setOnClickListener(this);
        }

        public void onClick(View view) {
            ItemClickListener listener = this.clickListener;
            getPosition();
            listener.onItemClicked();
        }
    }

    public static final class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
