/*
 * Shows a path bar with one row per KeyValuePair. Each row uses the key as its label and hands the
 * value to listener when the label is tapped. The first row stands for the storage root. A tap
 * reads rootPath and currentDir from ExFilePickerFragment and clears the file adapter's selected
 * names there before calling listener.
 */
package sia.filetransfer.sharefile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.share.transfer.receive.sender.R;

import java.util.ArrayList;

import sia.filetransfer.sharefile.fragment.ExFilePickerFragment;
import sia.filetransfer.sharefile.model.KeyValuePair;
import sia.filetransfer.sharefile.utils.Logger;

public final class PathBarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface PathListener {
        void onPathSelected(String path);
    }

    /**
     * Optional; when it is null, a tap still clears the file selection but triggers no navigation.
     */
    public PathListener listener;
    private ArrayList<KeyValuePair> pathItems;

    /**
     * getItemCount and binding read this list directly, as it was passed in.
     */
    public PathBarAdapter(ArrayList<KeyValuePair> pathItems) {
        this.pathItems = pathItems;
    }

    public final int getItemCount() {
        return this.pathItems.size();
    }

    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        PathViewHolder pathViewHolder = (PathViewHolder) holder;
        final KeyValuePair keyValuePair = this.pathItems.get(position);
        // The first entry is the storage root. Its button is hidden, and its label depends on
        // internalStorage rather than on the key.
        if (position == 0) {
            pathViewHolder.button.setVisibility(View.INVISIBLE);
            if (ExFilePickerFragment.internalStorage) {
                pathViewHolder.nameView.setText("PHONE STORAGE");
            } else {
                pathViewHolder.nameView.setText("SD CARD");
            }
        } else {
            // Later rows show the button again, since a recycled root holder may have hidden it,
            // and show the key in upper case.
            pathViewHolder.button.setVisibility(View.VISIBLE);
            Logger.verbose("TAG", "Position =>" + String.valueOf(position));
            Logger.debug("TAG", keyValuePair.key);
            pathViewHolder.nameView.setText(keyValuePair.key.toString().toUpperCase());
        }
        // A new listener is set on every bind so that it carries the pair of the row now shown.
        pathViewHolder.nameView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A tap does nothing when the current directory is already rootPath. Otherwise the
                // file list's selected names are cleared before navigating.
                if (!ExFilePickerFragment.rootPath.equals(ExFilePickerFragment.currentDir.getAbsolutePath())) {
                    ExFilePickerFragment.fileAdapter.selectedNames.clear();
                    ExFilePickerFragment.fileAdapter.notifyDataSetChanged();
                    if (listener != null) {
                        listener.onPathSelected(keyValuePair.value);
                    }
                }
            }
        });
    }

    /**
     * All rows share one view type and one layout.
     */
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new PathViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pathbar_item, viewGroup, false));
    }

    /**
     * Looks up the label and the button once for each inflated view.
     */
    public final class PathViewHolder extends RecyclerView.ViewHolder {
        public ImageButton button;
        public TextView nameView;

        public PathViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.textView);
            this.button = view.findViewById(R.id.imageButton);
        }
    }
}
