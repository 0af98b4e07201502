package sia.filetransfer.sharefile.adapter.file;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.b_2;
import com.bumptech.glide.i;
import com.share.transfer.receive.sender.R;

import java.io.File;

import sia.filetransfer.sharefile.listener.ProgressListener;
import sia.filetransfer.sharefile.utils.CommonUtils;
import sia.filetransfer.sharefile.utils.FileOpener;

/**
 * A row for a plain file. It shows the formatted length and a thumbnail, with a placeholder chosen
 * by file kind.
 */
public final class FileViewHolder extends BaseFileViewHolder {

    private final Context context;
    private final AppCompatImageView thumbnailView3;
    private final AppCompatTextView sizeText;

    public FileViewHolder(View view) {
        super(view);

        context = view.getContext();
        sizeText = view.findViewById(R.id.filesize);
        thumbnailView3 = view.findViewById(R.id.thumbnail);
    }

    @Override
    public void bind(File file, boolean selectable, boolean checked, ProgressListener listener) {
        super.bind(file, selectable, checked, listener);

        // The layout may lack a filesize view, so the lookup can be null.
        if (sizeText != null) {
            sizeText.setVisibility(View.VISIBLE);
            // File.length() gives 0 for a missing or unreadable file, so such rows show a zero
            // size.
            sizeText.setText(CommonUtils.formatFileSize(context, file.length()));
        }
        com.bumptech.glide.e.a_2 request = b_2.b(context).a(file);
        // getFileKind must return an index inside fileKindIcons, or this lookup throws.
        int placeholderId = FileOpener.fileKindIcons[FileOpener.getFileKind(file)];
        // Follow the auto-cloned options before setting the file-kind placeholder
        for (; request.x; request = request.a()) {}
        request.h_3 = placeholderId;
        request.c_3 |= 0x20;
        request.g = null;
        request.c_3 &= ~0x10;
        ((i) request.e()).a(thumbnailView3);
    }
}
