/*
 * Lists video entries in a RecyclerView with a preview loaded from each file, its name and a
 * readable size, and plays the video on tap. onCreateViewHolder supplies a VideoViewHolder with
 * cached views. onBindViewHolder fills those views from the ApkInfo at the position and attaches a
 * click listener. The listener sends a VIEW intent for the file at the path in label.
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

public final class VideoHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   Context context;
   ArrayList<ApkInfo> files;

   /**
    * Keeps the caller's list reference rather than a copy, so later edits to that list are what
    * getItemCount and onBindViewHolder read.
    */
   public VideoHistoryAdapter(Context context, ArrayList<ApkInfo> files) {
      this.context = context;
      this.files = files;
   }

   @Override
   public final int getItemCount() {
      return files.size();
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
      Glide.with(this.context).load(files.get(position).label).into(((VideoViewHolder)holder).icon);
      ((VideoHistoryAdapter.VideoViewHolder)holder).name.setText(files.get(position).name);
      TextView sizeView = ((VideoHistoryAdapter.VideoViewHolder)holder).size;
      long bytes = files.get(position).size;
      double sizeValue = (double)bytes;
      StringBuilder sizeText;
      // Human-readable size in Bytes, KB, MB or GB
      if(bytes < 1024L) {
         sizeText = new StringBuilder();
         sizeText.append(bytes);
         sizeText.append(" Bytes");
      } else if(sizeValue < Math.pow(1024.0D, 2.0D)) {
         sizeText = new StringBuilder();
         // Integer division truncates, so 10239 bytes shows "9 KB" and 10240 bytes shows "10 KB".
         sizeText.append(bytes / 1024L);
         sizeText.append(" KB");
      } else if(sizeValue < Math.pow(1024.0D, 3.0D)) {
         sizeText = new StringBuilder();
         sizeText.append((new DecimalFormat("#.##")).format(sizeValue / Math.pow(1024.0D, 2.0D)));
         sizeText.append(" MB");
      } else {
         sizeText = new StringBuilder();
         // 1610612736 bytes divided by 1073741824 is exactly 1.5, which "#.##" prints as "1.5 GB".
         sizeText.append((new DecimalFormat("#.##")).format(sizeValue / Math.pow(1024.0D, 3.0D)));
         sizeText.append(" GB");
      }

      sizeView.setText(sizeText.toString());
      ((VideoHistoryAdapter.VideoViewHolder)holder).mainLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         @SuppressLint("WrongConstant")
         public final void onClick(View view) {
            // The path in label is handed out as a FileProvider content URI with a read grant.
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(VideoHistoryAdapter.this.files.get(position).label));
            // setDataAndType sets the URI passed to the constructor again and also sets the type.
            // Every video is announced as video/mp4 whatever its actual format.
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.setDataAndType(uri, "video/mp4");
            // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // No chooser is used, and the position read above is the one captured at bind time, so
            // rows must be rebound when the list changes.
            context.startActivity(intent);
         }
      });
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // attachToRoot is false because RecyclerView adds the row view to the parent itself.
      return new VideoHistoryAdapter.VideoViewHolder(LayoutInflater.from(this.context).inflate(R.layout.adapter_apps_history, parent, false));
   }

   public final class VideoViewHolder extends RecyclerView.ViewHolder {
      ImageView icon;
      TextView name;
      TextView size;
      LinearLayout mainLayout;
      /**
       * The four views are looked up once per holder, so each bind only sets their contents.
       */
      public VideoViewHolder(View view) {
         super(view);
         this.icon = view.findViewById(R.id.ivAppIcon);
         this.name = view.findViewById(R.id.tvAppName);
         this.size = view.findViewById(R.id.tvAppSize);
         this.mainLayout = view.findViewById(R.id.llMainLayout);
      }
   }
}
