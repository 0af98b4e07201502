/*
 * Base row holder for the file list. bind shows the file name, shows the checkbox only while
 * multi-selecting, and reports interactions to a ProgressListener as (position, flag): true for a
 * checkbox toggle, false for a tap on the name area or the thumbnail. Subclasses call super.bind
 * and then set size and icon, and one of them overrides getCurrentPosition.
 */
package sia.filetransfer.sharefile.adapter.file;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.share.transfer.receive.sender.R;

import java.io.File;

import sia.filetransfer.sharefile.listener.ProgressListener;

public abstract class BaseFileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final AppCompatTextView fileNameText;
    private final LinearLayout nameContainer;
    private final AppCompatCheckBox checkBox;
    private final AppCompatImageView thumbnailView;
    public ProgressListener listener;

    /**
     * The whole item's click goes to this holder's onClick, which does nothing, so only the
     * checkbox, the name container and the thumbnail report events.
     */
    BaseFileViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        this.fileNameText = itemView.findViewById(R.id.filename);
        this.thumbnailView = itemView.findViewById(R.id.thumbnail);
        this.checkBox = itemView.findViewById(com.google.android.material.R.id.checkbox);
        this.nameContainer = itemView.findViewById(R.id.linear_file_name);
    }

    /**
     * getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is not attached to
     * a current adapter position.
     */
    public int getCurrentPosition() {
        return getAdapterPosition();
    }

    public void bind(File file, boolean isMultiSelecting, boolean checked, ProgressListener listener) {
        this.listener = listener;
        this.fileNameText.setText(file.getName());

        // Detaching the listener before setChecked keeps the restored state of a recycled row from
        // being reported as a user toggle.
        this.checkBox.setOnCheckedChangeListener(null);

        // GONE, rather than INVISIBLE, leaves no space for the checkbox outside multi-select.
        this.checkBox.setVisibility(isMultiSelecting ? View.VISIBLE : View.GONE);
        this.checkBox.setChecked(checked);

        this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (BaseFileViewHolder.this.listener != null) {
                    // The flag is true on every toggle, whether the box became checked or
                    // unchecked; the listener gets no checked state.
                    BaseFileViewHolder.this.listener.onProgress(getCurrentPosition(), true);
                }
            }
        });

        this.nameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseFileViewHolder.this.listener != null) {
                    BaseFileViewHolder.this.listener.onProgress(getCurrentPosition(), false);
                }
            }
        });

        this.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseFileViewHolder.this.listener != null) {
                    BaseFileViewHolder.this.listener.onProgress(getCurrentPosition(), false);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {

    }
}
