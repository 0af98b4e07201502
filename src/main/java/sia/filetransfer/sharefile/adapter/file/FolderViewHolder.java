/*
 * Row holder for a directory: it keeps the base name, checkbox and click reporting, hides the size
 * and always shows the folder icon.
 */
package sia.filetransfer.sharefile.adapter.file;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.share.transfer.receive.sender.R;

import java.io.File;

import sia.filetransfer.sharefile.listener.ProgressListener;

public final class FolderViewHolder extends BaseFileViewHolder {

    private final AppCompatTextView sizeText;
    private final AppCompatImageView thumbnailView;

    public FolderViewHolder(View view) {
        super(view);
        sizeText = itemView.findViewById(R.id.filesize);
        thumbnailView = itemView.findViewById(R.id.thumbnail);
    }

    @Override
    public void bind(File file, boolean selectable, boolean checked, ProgressListener listener) {
        super.bind(file, selectable, checked, listener);
        if (sizeText != null) {
            // INVISIBLE, unlike GONE, keeps the size view's space in the layout.
            sizeText.setVisibility(View.INVISIBLE);
        }
        // No thumbnail is loaded for folders; the drawable is set directly.
        thumbnailView.setImageResource(R.drawable.efp__ic_folder);
    }
}
