/*
 * Backs a file browser list. submitFiles replaces the listing, sorts it with a comparator chosen
 * by sort mode and redraws. Each position then maps to a list or grid view type for a file or
 * folder, with one footer row after the last file. Selection is tracked by name in selectedNames
 * alongside selectedFiles, and the selectable flag, each row's selection state and the listener
 * are handed to each holder on bind. The lists are public and can be changed from outside, and the
 * view only updates when a notify method is called.
 */
package sia.filetransfer.sharefile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.share.transfer.receive.sender.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sia.filetransfer.sharefile.adapter.file.BaseFileViewHolder;
import sia.filetransfer.sharefile.adapter.file.FileViewHolder;
import sia.filetransfer.sharefile.adapter.file.FolderViewHolder;
import sia.filetransfer.sharefile.adapter.file.OtherFileViewHolder;
import sia.filetransfer.sharefile.listener.ProgressListener;
import sia.filetransfer.sharefile.utils.sort.LastModifiedComparator;
import sia.filetransfer.sharefile.utils.sort.NameComparator;
import sia.filetransfer.sharefile.utils.sort.ReverseLastModifiedComparator;
import sia.filetransfer.sharefile.utils.sort.ReverseNameComparator;
import sia.filetransfer.sharefile.utils.sort.ReverseSizeComparator;
import sia.filetransfer.sharefile.utils.sort.SizeComparator;
import sia.filetransfer.sharefile.utils.sort.SortSwitchMaps;

public final class FileListAdapter extends RecyclerView.Adapter {
    /**
     * Every index below files.size() is a file, and index files.size() is the footer.
     */
    public List<File> files = new ArrayList();
    private boolean gridMode;
    private ArrayList<File> cache = new ArrayList();
    public boolean selectable;
    /**
     * Matched against File.getName, so a row counts as selected whenever its name is here,
     * whatever folder it is in.
     */
    public List<String> selectedNames = new ArrayList();
    public List<File> selectedFiles = new ArrayList<>();
    /**
     * Passed to each holder on bind, so a new listener reaches only rows bound after it is set.
     */
    public ProgressListener listener;

    /**
     * Uses the parent's context and attachToRoot false so the XML layout params apply and
     * RecyclerView adds the row itself.
     */
    private static View inflate(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    public final File getFile(int index) {
        return files.get(index);
    }

    /**
     * Both selection lists are cleared, so any selection is lost when a new listing arrives.
     * newFiles is copied into files, so later changes to newFiles do not show here.
     */
    public final void submitFiles(List<File> newFiles, int sort) {
        selectedNames.clear();
        selectedFiles.clear();
        files.clear();
        files.addAll(newFiles);
        // sort is 1-based because it indexes indexMap at sort - 1, so 0 or a value past the map's
        // length throws ArrayIndexOutOfBoundsException. Mapped values 1 to 5 pick name, size,
        // reverse size, last modified and reverse last modified. Any other value, including 0,
        // falls through to reverse name.
        int sortIndex = SortSwitchMaps.SortModeMap.indexMap[sort - 1];
        Comparator comparator;
        if (sortIndex == 1) {
            comparator = new NameComparator();
        } else if (sortIndex == 2) {
            comparator = new SizeComparator();
        } else if (sortIndex == 3) {
            comparator = new ReverseSizeComparator();
        } else if (sortIndex == 4) {
            comparator = new LastModifiedComparator();
        } else if (sortIndex != 5) {
            comparator =  new ReverseNameComparator();
        } else {
            comparator = new ReverseLastModifiedComparator();
        }
        // Sorting runs before notifyDataSetChanged so the first redraw already shows the final
        // order.
        Collections.sort(files, comparator);
        notifyDataSetChanged();
    }

    public final boolean isSelected(int position) {
        // Throws IndexOutOfBoundsException for the footer position, so callers must pass a file
        // index.
        return selectedNames.contains(getFile(position).getName());
    }

    // One extra item at the end is shown as an empty footer
    @Override
    public final int getItemCount() {
        return files.size() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        int viewType;

        // Type codes are 0 for a list file, 1 for a grid file, 2 for a list folder, 3 for a grid
        // folder and 6 for the footer. isDirectory queries the file system on every call.
        if (position == files.size()) {
            viewType = 6;
        } else {
            if (gridMode) {
                if (getFile(position).isDirectory()) {
                    viewType = 3;
                } else {
                    viewType = 1;
                }
            } else if (getFile(position).isDirectory()) {
                viewType = 2;
            } else {
                viewType = 0;
            }
        }
        return viewType;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        BaseFileViewHolder viewHolder = (BaseFileViewHolder) holder;
        // The footer (6) is skipped because it has no file to bind.
        if (getItemViewType(index) != 5 && getItemViewType(index) != 4) {
            if (getItemViewType(index) != 6) {
                viewHolder.bind(getFile(index), selectable, isSelected(index), listener);
            }
        } else {
            // "Up" entry leading to the parent folder
            OtherFileViewHolder upHolder = (OtherFileViewHolder) viewHolder;
            upHolder.listener = listener;
            upHolder.fileNameText.setText("..");
            upHolder.checkBox.setVisibility(View.INVISIBLE);
            // sizeText is null-checked before it is hidden, so a holder without a size view still
            // binds.
            if (upHolder.sizeText != null) {
                upHolder.sizeText.setVisibility(View.INVISIBLE);
            }
            upHolder.thumbnailView.setImageResource(R.drawable.efp__ic_up);
        }

    }

    @Override
    public final BaseFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new FileViewHolder(inflate(parent, R.layout.layout_files_list_item));
        }
        else if (viewType == 1) {
            return new FileViewHolder(inflate(parent, R.layout.layout_files_grid_item));
        }
        else if (viewType == 2) {
            return new FolderViewHolder(inflate(parent, R.layout.layout_files_list_item));
        }
        else if (viewType == 4) {
            return new OtherFileViewHolder(inflate(parent, R.layout.layout_files_list_item));
        }
        else if (viewType == 5) {
            return new OtherFileViewHolder(inflate(parent, R.layout.layout_files_list_item));
        }
        else if (viewType != 6) {
            return new FolderViewHolder(inflate(parent, R.layout.layout_files_grid_item));
        }
        else {
            return new FileViewHolder(inflate(parent, R.layout.empty_layout));
        }
    }
}
