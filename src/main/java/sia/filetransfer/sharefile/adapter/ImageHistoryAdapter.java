/*
 * Lists image entries in a RecyclerView with a thumbnail decoded from each file, its name and a
 * readable size, and opens the image in a viewer on tap. onBindViewHolder asks Glide to load the
 * file at the path in label, sets the click listener, then fills name and size into the
 * ImageViewHolder that onCreateViewHolder supplied. The tap builds a VIEW intent with a plain file
 * URI on KitKat and older and a FileProvider content URI above that.
 */
package sia.filetransfer.sharefile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.share.transfer.receive.sender.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import sia.filetransfer.sharefile.apkinfo.ApkInfo;

public final class ImageHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   Context context;
   ArrayList<ApkInfo> files;

   /**
    * Keeps the caller's list reference rather than a copy, so later edits to that list are what
    * getItemCount and onBindViewHolder read.
    */
   public ImageHistoryAdapter(Context context, ArrayList<ApkInfo> files) {
      this.context = context;
      this.files = files;
   }

   @Override
   public final int getItemCount() {
      return files.size();
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
      RequestBuilder imageRequest = Glide.with(this.context).load("file://" + files.get(position).label);
      // skipMemoryCache(false) leaves Glide's memory cache in use, so rows scrolled back into view
      // can reuse decoded images.
      RequestOptions glideOption = new RequestOptions().centerCrop().skipMemoryCache(false);
      imageRequest = imageRequest.apply(glideOption.fitCenter());
      // thumbnail(0.1F) first shows a copy at a tenth of the target size while the full image
      // loads.
      imageRequest = imageRequest.thumbnail(0.1F);
      imageRequest.into(((ImageViewHolder)holder).icon);
      ((ImageHistoryAdapter.ImageViewHolder)holder).mainLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         @SuppressLint("WrongConstant")
         public final void onClick(View view) {
            Uri outputPath;
            // API 19 and older get a plain file URI; later versions get a content URI from the
            // FileProvider whose authority is the package name plus ".provider".
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
               outputPath = Uri.fromFile(new File(ImageHistoryAdapter.this.files.get(position).label));
            } else {
               // The position used here is the one captured when the row was bound, so rows must
               // be rebound when the list changes.
               outputPath = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(ImageHistoryAdapter.this.files.get(position).label));
            }

            Intent intent = new Intent();
            // addFlags keeps FLAG_ACTIVITY_NEW_TASK while adding
            // FLAG_GRANT_READ_URI_PERMISSION.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.VIEW");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(outputPath, "image/*");
            context.startActivity(intent);
         }
      });
      ((ImageHistoryAdapter.ImageViewHolder)holder).name.setText(files.get(position).name);
      TextView sizeView = ((ImageHistoryAdapter.ImageViewHolder)holder).size;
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
         // Integer division truncates, so 3000 bytes shows "2 KB".
         sizeText.append(bytes / 1024L);
         sizeText.append(" KB");
      } else if(sizeValue < Math.pow(1024.0D, 3.0D)) {
         sizeText = new StringBuilder();
         // "#.##" keeps at most two decimals, so 2621440 bytes shows "2.5 MB".
         sizeText.append((new DecimalFormat("#.##")).format(sizeValue / Math.pow(1024.0D, 2.0D)));
         sizeText.append(" MB");
      } else {
         sizeText = new StringBuilder();
         sizeText.append((new DecimalFormat("#.##")).format(sizeValue / Math.pow(1024.0D, 3.0D)));
         sizeText.append(" GB");
      }

      sizeView.setText(sizeText.toString());
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // attachToRoot is false because RecyclerView adds the row view to the parent itself.
      return new ImageHistoryAdapter.ImageViewHolder(LayoutInflater.from(this.context).inflate(R.layout.adapter_apps_history, parent, false));
   }

   public final class ImageViewHolder extends RecyclerView.ViewHolder {
      ImageView icon;
      TextView name;
      TextView size;
      LinearLayout mainLayout;
      /**
       * The four views are looked up once per holder, so each bind only sets their contents.
       */
      public ImageViewHolder(View view) {
         super(view);
         this.icon = view.findViewById(R.id.ivAppIcon);
         this.name = view.findViewById(R.id.tvAppName);
         this.size = view.findViewById(R.id.tvAppSize);
         this.mainLayout = view.findViewById(R.id.llMainLayout);
      }
   }
}
