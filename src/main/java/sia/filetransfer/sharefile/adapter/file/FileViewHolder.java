/*
 * Row holder for a regular file. It adds a human-readable size and a Glide thumbnail to the base
 * row, and falls back to an icon chosen by file kind when the file gives no thumbnail.
 */
package sia.filetransfer.sharefile.adapter.file;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.share.transfer.receive.sender.R;

import java.io.File;

import sia.filetransfer.sharefile.listener.ProgressListener;
import sia.filetransfer.sharefile.utils.CommonUtils;
import sia.filetransfer.sharefile.utils.FileOpener;

public final class FileViewHolder extends BaseFileViewHolder {

    private final Context context;
    private final AppCompatImageView thumbnailView;
    private final AppCompatTextView sizeText;

    public FileViewHolder(View view) {
        super(view);

        context = view.getContext();
        sizeText = view.findViewById(R.id.filesize);
        // The same thumbnail view the base class uses, kept here so the Glide request can target
        // it.
        thumbnailView = view.findViewById(R.id.thumbnail);
    }

    @Override
    public void bind(File file, boolean selectable, boolean checked, ProgressListener listener) {
        super.bind(file, selectable, checked, listener);

        // sizeText is null when the inflated layout has no filesize view, and then the size is
        // skipped.
        if (sizeText != null) {
            sizeText.setVisibility(View.VISIBLE);
            sizeText.setText(CommonUtils.formatFileSize(context, file.length()));
        }
        RequestBuilder<Drawable> request = Glide.with(context).load(file);
        // getFileKind's result indexes fileKindIcons directly, so it must lie within that array's
        // bounds.
        int placeholderId = FileOpener.fileKindIcons[FileOpener.getFileKind(file)];
        // The file-kind icon is shown when the file gives no thumbnail
        request.error(placeholderId).into(thumbnailView);
    }
}
