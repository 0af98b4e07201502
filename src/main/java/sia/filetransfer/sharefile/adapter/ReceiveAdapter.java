/*
 * Lists the files of a receive transfer, one row per SelectedApp. The id field picks the kind
 * icon, button label and thumbnail loader. sortOrder gives the transfer state, which sets the row
 * alpha and which of the progress bar, size text, success tick and open button are visible.
 * packageName is used as the file's path. The open button either opens the file through FileOpener
 * or, for a folder, finishes the activity, switches MainActivity's pager to page 4 and posts the
 * Sender folder path on EventBus.
 */
package sia.filetransfer.sharefile.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.share.transfer.receive.sender.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

import sia.filetransfer.sharefile.MainActivity;
import sia.filetransfer.sharefile.activity.FileTransferActivity;
import sia.filetransfer.sharefile.fragment.ExFilePickerFragment;
import sia.filetransfer.sharefile.model.SelectedApp;
import sia.filetransfer.sharefile.utils.FileOpener;
import sia.filetransfer.sharefile.utils.MediaUtils;

public final class ReceiveAdapter extends RecyclerView.Adapter<ReceiveAdapter.ReceiveViewHolder> {

    /**
     * Held, not copied, from the constructor, so changes made by the owner show only after a
     * notify call.
     */
    private ArrayList<SelectedApp> items = null;
    /**
     * Must be an Activity for the folder button, which casts it. It is also used by Glide and for
     * color lookups.
     */
    Context context;

    public ReceiveAdapter(Context context, ArrayList<SelectedApp> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public ReceiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent's context and attachToRoot false, which leaves attaching the
        // row to RecyclerView.
        return new ReceiveViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_file_receive,parent, false));
    }

    @Override
    public final void onBindViewHolder(ReceiveViewHolder holder, int position) {
        SelectedApp selectedApp = items.get(position);
        Log.i("viewSelectFile",selectedApp.iconPath+":::"+selectedApp.installTime+":::");
        holder.nameText.setText(selectedApp.name);
        // Kinds 0 to 5 map to the picture, music, media, unknown, APK and folder icons. Any other
        // id keeps the button label from the row this recycled holder showed before, and its icon
        // unless a thumbnail load set that.
        int type = selectedApp.id;
        // Selected rows get the real thumbnail at once. Other rows start with the plain kind icon
        // and a button label that fits the kind. A load still pending from the holder's earlier row
        // is dropped first.
        Glide.with(context).clear(holder.fileImage);
        if (selectedApp.selected) {
            loadThumbnail(type, holder,  selectedApp.packageName);
        } else {
            if (type == 0) {
                holder.fileImage.setImageResource(R.drawable.ic_picture);
                holder.openButton.setText("VIEW");
            } else if (type == 1) {
                holder.fileImage.setImageResource(R.drawable.ic_music);
                holder.openButton.setText("PLAY");
            } else if (type == 2) {
                holder.fileImage.setImageResource(R.drawable.ic_media);
                holder.openButton.setText("PLAY");
            } else if (type == 3) {
                holder.fileImage.setImageResource(R.drawable.ic_unkown);
                holder.openButton.setText("VIEW");
            } else if (type == 4) {
                holder.fileImage.setImageResource(R.drawable.ic_apk);
                holder.openButton.setText("INSTALL");
            } else if (type == 5) {
                holder.fileImage.setImageResource(R.drawable.ic_folder);
                holder.openButton.setText("OPEN");
            }
        }

        // Hidden first so that states outside 0 to 4 show no button; only state 3 with selected
        // false shows it again.
        holder.openButton.setVisibility(View.INVISIBLE);
        // States are 0, dimmed with green size text; 1, plain; 2, progress bar shown; 3, finished;
        // and 4, dimmed with the size text in the red_error color. For example, state 2 with
        // selected true shows the thumbnail and the progress bar, and no button.
        int state =  selectedApp.sortOrder;
        Log.i("viewFileState",state+"::::");
        if (state == 3) {
            holder.listItemLayout.setAlpha(1.0f);
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.sizeText.setVisibility(View.INVISIBLE);
            if ( selectedApp.selected) {
                holder.successImage.setVisibility(  View.VISIBLE);
                holder.openButton.setVisibility(View.INVISIBLE);
            } else {
                holder.successImage.setVisibility(View.INVISIBLE);
                holder.openButton.setVisibility(   View.VISIBLE);
                loadThumbnail(type, holder,  selectedApp.packageName);
            }
        }
        if (state == 0) {
            holder.listItemLayout.setAlpha(0.4f);
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.sizeText.setTextColor(context.getResources().getColor(R.color.green));
            holder.successImage.setVisibility(View.INVISIBLE);
            holder.openButton.setVisibility(View.INVISIBLE);
        } else if (state == 1) {
            holder.listItemLayout.setAlpha(1.0f);
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.sizeText.setVisibility(View.INVISIBLE);
            holder.successImage.setVisibility(View.INVISIBLE);
            holder.openButton.setVisibility(View.INVISIBLE);
        } else if (state == 2) {
            holder.listItemLayout.setAlpha(1.0f);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.sizeText.setVisibility(View.INVISIBLE);
            holder.successImage.setVisibility(View.INVISIBLE);
            holder.openButton.setVisibility(View.INVISIBLE);
        } else if (state == 3) {
            holder.listItemLayout.setAlpha(1.0f);
            // GONE here, unlike INVISIBLE in states 0 to 2, so the bar takes no room once the row
            // is finished.
            holder.progressBar.setVisibility(View.GONE);
            holder.sizeText.setVisibility(View.INVISIBLE);
            if (selectedApp.selected) {
                holder.successImage.setVisibility(View.VISIBLE);
                holder.openButton.setVisibility(View.INVISIBLE);
            } else {
                holder.successImage.setVisibility(View.INVISIBLE);
                holder.openButton.setVisibility(View.VISIBLE);
                loadThumbnail(type, holder,  selectedApp.packageName);
            }
        } else if (state == 4) {
            holder.listItemLayout.setAlpha(0.4f);
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.sizeText.setTextColor(context.getResources().getColor(R.color.red_error));
            // Failed rows also drop the progress bar with GONE, so the row is laid out like a
            // finished one.
            holder.progressBar.setVisibility(View.GONE);
            holder.successImage.setVisibility(View.INVISIBLE);
            holder.openButton.setVisibility(View.INVISIBLE);
        }
        // A new listener is set on each bind and captures this row's selectedApp, so a recycled
        // holder never acts on the item it showed before.
        holder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                File file = new File(selectedApp.packageName);
                // Kind 4 is opened directly. Kinds other than 4 and 5 are opened only if the file
                // exists, and a missing file is ignored with no message.
                if (selectedApp.id == 4) {
                    FileOpener.openFile(file, context);
                } else if (selectedApp.id == 5) {
                    // Folders are opened in the file picker page of the main screen
                    ((Activity) context).finish();
                    // finish only schedules the close, so the static pager can still be changed on
                    // the following lines.
                    MainActivity.viewPager.setCurrentItem(4);
                    // The flag is set before the post, so it is already true when any subscriber
                    // receives the path.
                    ExFilePickerFragment.openSenderFolder = true;
                    EventBus.getDefault().post(new FileTransferActivity.StringHolder(FileOpener.getRootDirectory() + "/Sender"));
                } else if (file.exists()) {
                    FileOpener.openFile(file, context);
                }
            }
        });
    }


    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Picks the loader by kind. Glide loads the file itself for kinds 0, 2 and 4, with the kind
     * icon as the placeholder, kind 1 uses the album art URI from MediaUtils, and kinds 3 and 5
     * get static icons. Any other kind changes nothing.
     */
    private void loadThumbnail(int type, ReceiveViewHolder viewHolder, String filePath) {
        File file = new File(filePath);
        if (type == 0) {
            Glide.with(context).load(file).placeholder(R.drawable.ic_picture).into(viewHolder.fileImage);
        } else if (type == 1) {
            Uri albumArtUri = MediaUtils.getAlbumArtUri(file, context);
            // With no album art, no request is made and the image view is not changed here.
            if (albumArtUri != null) {
                Glide.with(context).load(albumArtUri).placeholder(R.drawable.ic_music).into(viewHolder.fileImage);
            }
        } else if (type == 2) {
            Glide.with(context).load(file).placeholder(R.drawable.ic_media).into(viewHolder.fileImage);
        } else if (type == 3) {
            viewHolder.fileImage.setImageResource(R.drawable.ic_unkown);
        } else if (type == 4) {
            Glide.with(context).load(file).placeholder(R.drawable.ic_apk).into(viewHolder.fileImage);
        } else if (type == 5) {
            viewHolder.fileImage.setImageResource(R.drawable.ic_folder);
        }
    }

    /**
     * A static nested class, so holders keep no reference to the adapter; the views are looked up
     * once per inflated row.
     */
    public static final class ReceiveViewHolder extends RecyclerView.ViewHolder {

        /**
         * listItemLayout and progressBar are public, so code outside this adapter can reach them
         * through a holder.
         */
        public LinearLayout listItemLayout;
        ImageView fileImage;
        ImageView successImage;
        TextView nameText;
        TextView sizeText;
        public ProgressBar progressBar;
        Button openButton;

        public ReceiveViewHolder(View view) {
            super(view);
            listItemLayout = view.findViewById(R.id.list_item_layout);
            fileImage = view.findViewById(R.id.file_image);
            successImage = view.findViewById(R.id.sucess_transfer);
            nameText = view.findViewById(R.id.file_name);
            sizeText = view.findViewById(R.id.file_size_other);
            progressBar = view.findViewById(R.id.file_size_progressBar);
            openButton = view.findViewById(R.id.open_btn);
        }
    }
}
