/*
 * Row holder that exposes public references to the checkbox, name, size and thumbnail views while
 * keeping the base class's binding and click reporting.
 */
package sia.filetransfer.sharefile.adapter.file;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.share.transfer.receive.sender.R;

public final class OtherFileViewHolder extends BaseFileViewHolder {

    public final AppCompatCheckBox checkBox;
    public final AppCompatTextView fileNameText;
    public final AppCompatTextView sizeText;
    public final AppCompatImageView thumbnailView;

    public OtherFileViewHolder(View view) {
        super(view);
        this.fileNameText = view.findViewById(R.id.filename);
        this.checkBox = view.findViewById(com.google.android.material.R.id.checkbox);
        this.sizeText = view.findViewById(R.id.filesize);
        this.thumbnailView = view.findViewById(R.id.thumbnail);
    }

    @Override
    public int getCurrentPosition() {
        // Replaces the adapter position with -1 (the same value as RecyclerView.NO_POSITION), so
        // every ProgressListener call from this row's checkbox, name or thumbnail carries -1.
        return -1;
    }
}
