/*
 * Shows audio entries in a RecyclerView and opens one in an audio player when its row is tapped.
 * onCreateViewHolder inflates one row layout into an AudioViewHolder, and onBindViewHolder fills
 * that holder's cached views from the ApkInfo at the given position: a fixed media icon, the
 * entry's name and a readable size. The path in the entry's label is turned into a FileProvider
 * content URI only at tap time, inside the click listener set during binding.
 */
package sia.filetransfer.sharefile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.share.transfer.receive.sender.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import sia.filetransfer.sharefile.apkinfo.ApkInfo;

public final class AudioHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   Context context;
   ArrayList<ApkInfo> files;

   /**
    * Keeps the caller's list reference rather than a copy, so later edits to that list are what
    * getItemCount and onBindViewHolder read.
    */
   public AudioHistoryAdapter(Context context, ArrayList<ApkInfo> files) {
      this.context = context;
      this.files = files;
   }

   @Override
   public final int getItemCount() {
      return this.files.size();
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
      // The cast holds because onCreateViewHolder only ever returns AudioViewHolder.
      AudioHistoryAdapter.AudioViewHolder holder = (AudioHistoryAdapter.AudioViewHolder)viewHolder;
      // Every row gets the same drawable resource; nothing is read from the audio file for the
      // icon.
      Glide.with(this.context).load(Integer.valueOf(R.drawable.ic_media)).into(holder.icon);
      holder.name.setText(this.files.get(position).name);
      TextView sizeView = holder.size;
      long bytes = this.files.get(position).size;
      double sizeValue = (double)bytes;
      StringBuilder sizeText;
      // Human-readable size in Bytes, KB, MB or GB
      if(bytes < 1024L) {
         sizeText = new StringBuilder();
         // Zero and negative sizes also land here, so 0 shows "0 Bytes".
         sizeText.append(bytes);
         sizeText.append(" Bytes");
      } else if(sizeValue < Math.pow(1024.0D, 2.0D)) {
         sizeText = new StringBuilder();
         // Integer division truncates, so 1536 bytes shows "1 KB" and 1048575 bytes shows "1023
         // KB".
         sizeText.append(bytes / 1024L);
         sizeText.append(" KB");
      } else if(sizeValue < Math.pow(1024.0D, 3.0D)) {
         sizeText = new StringBuilder();
         // "#.##" keeps at most two decimals and drops trailing zeros, so 1572864 bytes shows "1.5
         // MB" and 5242880 bytes shows "5 MB".
         sizeText.append((new DecimalFormat("#.##")).format(sizeValue / Math.pow(1024.0D, 2.0D)));
         sizeText.append(" MB");
      } else {
         sizeText = new StringBuilder();
         sizeText.append((new DecimalFormat("#.##")).format(sizeValue / Math.pow(1024.0D, 3.0D)));
         sizeText.append(" GB");
      }

      sizeView.setText(sizeText.toString());
      holder.mainLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         @SuppressLint("WrongConstant")
         public final void onClick(View view) {
            // The authority must match the FileProvider the app declares. The listener reads the
            // list at the position captured when the row was bound, so rows must be rebound
            // whenever the list changes.
            Uri uri = FileProvider.getUriForFile(AudioHistoryAdapter.this.context, AudioHistoryAdapter.this.context.getApplicationContext().getPackageName() + ".provider", new File(AudioHistoryAdapter.this.files.get(position).label));
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK is set first. addFlags then ORs in
            // FLAG_GRANT_READ_URI_PERMISSION, so both flags apply.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.VIEW");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "audio/*");
            // A chooser titled "Play Sound via" is shown on every tap, rather than going straight
            // to a default player.
            AudioHistoryAdapter.this.context.startActivity(Intent.createChooser(intent, "Play Sound via"));
         }
      });
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // attachToRoot is false because RecyclerView adds the row view to the parent itself.
      return new AudioHistoryAdapter.AudioViewHolder(LayoutInflater.from(this.context).inflate(R.layout.adapter_apps_history, parent, false));
   }

   public final class AudioViewHolder extends RecyclerView.ViewHolder {
      ImageView icon;
      TextView name;
      TextView size;
      LinearLayout mainLayout;
      /**
       * The four views are looked up once per holder, so each bind only sets their contents.
       */
      public AudioViewHolder(View view) {
         super(view);
         this.icon = view.findViewById(R.id.ivAppIcon);
         this.name = view.findViewById(R.id.tvAppName);
         this.size = view.findViewById(R.id.tvAppSize);
         this.mainLayout = view.findViewById(R.id.llMainLayout);
      }
   }
}
