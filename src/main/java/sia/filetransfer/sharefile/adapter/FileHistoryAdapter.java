/*
 * Lists file entries in a RecyclerView with each entry's bitmap icon, name and readable size, and
 * on tap hands the file to another app. onBindViewHolder fills the cached views of a
 * FileViewHolder and attaches a click listener. The listener picks a MIME type from the ending of
 * the entry's name (zip, txt, pdf, docx or xlsx). It builds a VIEW intent carrying a FileProvider
 * content URI from Android N on, or a plain file URI before that. Names with any other ending do
 * nothing on tap. Failures that onClick catches are shown as toasts, and which exceptions each
 * branch catches differs as noted below.
 */
package sia.filetransfer.sharefile.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.FileUriExposedException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.share.transfer.receive.sender.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import sia.filetransfer.sharefile.apkinfo.ApkInfo;

public final class FileHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   Context context;
   ArrayList<ApkInfo> files;

   /**
    * Keeps the caller's list reference rather than a copy, so later edits to that list are what
    * getItemCount and onBindViewHolder read.
    */
   public FileHistoryAdapter(Context context, ArrayList<ApkInfo> files) {
      this.context = context;
      this.files = files;
   }

   @Override
   public final int getItemCount() {
      return this.files.size();
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
      // The cast holds because onCreateViewHolder only ever returns FileViewHolder.
      final FileHistoryAdapter.FileViewHolder holder = (FileHistoryAdapter.FileViewHolder)viewHolder;
      holder.name.setText(this.files.get(position).name);
      TextView sizeView = holder.size;
      long bytes = this.files.get(position).size;
      double sizeValue = (double)bytes;
      StringBuilder sizeText;
      // Human-readable size in Bytes, KB, MB or GB
      if(bytes < 1024L) {
         sizeText = new StringBuilder();
         sizeText.append(bytes);
         sizeText.append(" Bytes");
      } else if(sizeValue < Math.pow(1024.0D, 2.0D)) {
         sizeText = new StringBuilder();
         // Integer division truncates, so 2047 bytes shows "1 KB" and 2048 bytes shows "2 KB".
         sizeText.append(bytes / 1024L);
         sizeText.append(" KB");
      } else if(sizeValue < Math.pow(1024.0D, 3.0D)) {
         sizeText = new StringBuilder();
         // 1500000 bytes divided by 1048576 is about 1.4305, which "#.##" prints as "1.43 MB".
         sizeText.append((new DecimalFormat("#.##")).format(sizeValue / Math.pow(1024.0D, 2.0D)));
         sizeText.append(" MB");
      } else {
         sizeText = new StringBuilder();
         // Sizes from 1073741824 bytes up land here, so 3221225472 bytes shows "3 GB".
         sizeText.append((new DecimalFormat("#.##")).format(sizeValue / Math.pow(1024.0D, 3.0D)));
         sizeText.append(" GB");
      }

      sizeView.setText(sizeText.toString());
      // The icon comes from the bitmap already held in the entry, not from reading the file.
      holder.icon.setImageBitmap(this.files.get(position).icon);
      holder.mainLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         @SuppressLint("WrongConstant")
         public final void onClick(View view) {
            // The path in label is read at tap time, using the position captured when the row was
            // bound, so rows must be rebound when the list changes.
            File file = new File(FileHistoryAdapter.this.files.get(position).label);

            Intent intent;
            Uri uri;
            try {
               // endsWith is case-sensitive and checks no dot. "notes.txt" picks text/plain, while
               // "report.PDF" matches no branch and the tap does nothing. Branches are tried in
               // the order zip, txt, pdf, docx, xlsx.
               if(FileHistoryAdapter.this.files.get(position).name.endsWith("zip")) {
                  // From API 24 on, a content URI with a read grant is sent. Older versions take
                  // the else branch with a file URI.
                  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                     try {
                        intent = new Intent("android.intent.action.VIEW");
                        // getUriForFile needs the authority to match the app's declared
                        // FileProvider and the file to lie under one of that provider's configured
                        // paths.
                        uri = FileProvider.getUriForFile(FileHistoryAdapter.this.context, FileHistoryAdapter.this.context.getApplicationContext().getPackageName() + ".provider", file);
                        intent.setDataAndType(uri, "application/zip");
                        // FLAG_ACTIVITY_NEW_TASK is needed when the context may not be
                        // an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read
                        // the content URI; addFlags keeps the new-task flag.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The zip intent goes out with no chooser. Its catch names only
                        // FileUriExposedException, so a missing zip viewer's
                        // ActivityNotFoundException falls through to the outer catch.
                        FileHistoryAdapter.this.context.startActivity(intent);
                     } catch (FileUriExposedException e) {
                        Toast.makeText(FileHistoryAdapter.this.context, "Opps Something went wrong...", Toast.LENGTH_LONG).show();
                     }
                  } else {
                     // Before N, a file URI is sent with only FLAG_ACTIVITY_NEW_TASK and no read
                     // grant. The same shape repeats for each type below.
                     intent = new Intent();
                     intent.setAction("android.intent.action.VIEW");
                     uri = Uri.fromFile(file);
                     intent.setDataAndType(uri, "application/zip");
                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     FileHistoryAdapter.this.context.startActivity(intent);
                  }
               } else if(FileHistoryAdapter.this.files.get(position).name.endsWith("txt")) {
                  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                     try {
                        intent = new Intent("android.intent.action.VIEW");
                        uri = FileProvider.getUriForFile(FileHistoryAdapter.this.context, FileHistoryAdapter.this.context.getApplicationContext().getPackageName() + ".provider", file);
                        intent.setDataAndType(uri, "text/plain");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // txt is the only type sent through a chooser; the other types start their
                        // intent directly.
                        FileHistoryAdapter.this.context.startActivity(Intent.createChooser(intent, "Please select app to open "));
                     } catch (FileUriExposedException e) {
                        Toast.makeText(FileHistoryAdapter.this.context, "Opps Something went wrong...", Toast.LENGTH_LONG).show();
                     } catch (Exception e) {
                        Toast.makeText(FileHistoryAdapter.this.context, "Opps Something went wrong...", Toast.LENGTH_LONG).show();
                     }
                  } else {
                     intent = new Intent();
                     intent.setAction("android.intent.action.VIEW");
                     uri = Uri.fromFile(file);
                     intent.setDataAndType(uri, "text/plain");
                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     FileHistoryAdapter.this.context.startActivity(intent);
                  }
               } else if(FileHistoryAdapter.this.files.get(position).name.endsWith("pdf")) {
                  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                     try {
                        intent = new Intent("android.intent.action.VIEW");
                        uri = FileProvider.getUriForFile(FileHistoryAdapter.this.context, FileHistoryAdapter.this.context.getApplicationContext().getPackageName() + ".provider", file);
                        intent.setDataAndType(uri, "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        FileHistoryAdapter.this.context.startActivity(intent);
                     } catch (FileUriExposedException e) {
                        Toast.makeText(FileHistoryAdapter.this.context, "Opps Something went wrong...", Toast.LENGTH_LONG).show();
                     } catch (Exception e) {
                        Toast.makeText(FileHistoryAdapter.this.context, "Opps Something went wrong...", Toast.LENGTH_LONG).show();
                     }
                  } else {
                     intent = new Intent();
                     intent.setAction("android.intent.action.VIEW");
                     uri = Uri.fromFile(file);
                     intent.setDataAndType(uri, "application/pdf");
                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     FileHistoryAdapter.this.context.startActivity(intent);
                  }
               } else if(FileHistoryAdapter.this.files.get(position).name.endsWith("docx")) {
                  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                     try {
                        intent = new Intent("android.intent.action.VIEW");
                        uri = FileProvider.getUriForFile(FileHistoryAdapter.this.context, FileHistoryAdapter.this.context.getApplicationContext().getPackageName() + ".provider", file);
                        // MIME type for Office Open XML word-processing documents.
                        intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        FileHistoryAdapter.this.context.startActivity(intent);
                     } catch (FileUriExposedException e) {
                        Toast.makeText(FileHistoryAdapter.this.context, "Opps Something went wrong...", Toast.LENGTH_LONG).show();
                     } catch (Exception e) {
                        Toast.makeText(FileHistoryAdapter.this.context, "Opps Something went wrong...", Toast.LENGTH_LONG).show();
                     }
                  } else {
                     intent = new Intent();
                     intent.setAction("android.intent.action.VIEW");
                     uri = Uri.fromFile(file);
                     intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     FileHistoryAdapter.this.context.startActivity(intent);
                  }
               } else if(FileHistoryAdapter.this.files.get(position).name.endsWith("xlsx")) {
                  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                     try {
                        intent = new Intent("android.intent.action.VIEW");
                        uri = FileProvider.getUriForFile(FileHistoryAdapter.this.context, FileHistoryAdapter.this.context.getApplicationContext().getPackageName() + ".provider", file);
                        // MIME type for Office Open XML spreadsheets.
                        intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        FileHistoryAdapter.this.context.startActivity(intent);
                     } catch (FileUriExposedException e) {
                        Toast.makeText(FileHistoryAdapter.this.context, "Opps Something went wrong...", Toast.LENGTH_LONG).show();
                     } catch (Exception e) {
                        Toast.makeText(FileHistoryAdapter.this.context, "Opps Something went wrong...", Toast.LENGTH_LONG).show();
                     }
                  } else {
                     intent = new Intent();
                     intent.setAction("android.intent.action.VIEW");
                     uri = Uri.fromFile(file);
                     intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     FileHistoryAdapter.this.context.startActivity(intent);
                  }
               }
            } catch (ActivityNotFoundException e) {
               StringBuilder message = new StringBuilder();
               message.append("No Application found to open this file");
               // The exception's toString is appended right after the text with no separator,
               // giving for example "No Application found to open this
               // fileandroid.content.ActivityNotFoundException: ...".
               message.append(e);
               Toast.makeText(FileHistoryAdapter.this.context, message.toString(), Toast.LENGTH_LONG).show();
            }

         }
      });
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // attachToRoot is false because RecyclerView adds the row view to the parent itself.
      return new FileHistoryAdapter.FileViewHolder(LayoutInflater.from(this.context).inflate(R.layout.adapter_apps_history, parent, false));
   }

   public final class FileViewHolder extends RecyclerView.ViewHolder {
      ImageView icon;
      TextView name;
      TextView size;
      LinearLayout mainLayout;
      /**
       * The four views are looked up once per holder, so each bind only sets their contents.
       */
      public FileViewHolder(View view) {
         super(view);
         this.icon = view.findViewById(R.id.ivAppIcon);
         this.name = view.findViewById(R.id.tvAppName);
         this.size = view.findViewById(R.id.tvAppSize);
         this.mainLayout = view.findViewById(R.id.llMainLayout);
      }
   }
}
