/*
 * Shows a list of APK entries, each with its name, its icon and a size scaled to bytes, KB, MB or
 * GB, and starts an ACTION_VIEW with the APK MIME type for the entry's path when its row is
 * tapped. The list passed to the constructor is held, not copied, so the caller must call a notify
 * method after changing it. Each bind recomputes the size label and replaces the row's click
 * listener. That listener reads the path again at tap time and shows a toast if the file is gone.
 */
package sia.filetransfer.sharefile.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.annotation.SuppressLint;
import android.util.Log;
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

public final class AppHistoryAdapter extends RecyclerView.Adapter<AppHistoryAdapter.AppHistoryViewHolder> {

    /**
     * Used to inflate rows and, in the click handler, to build the provider URI and start the
     * activity.
     */
    Context context;
    ArrayList<ApkInfo> item;

    public AppHistoryAdapter(Context context, ArrayList<ApkInfo> item) {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        this.context = context;
        this.item = item;
    }

    @Override
    public AppHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; the
        // parent is still passed so the layout params from the XML apply.
        return new AppHistoryViewHolder(LayoutInflater.from(this.context).inflate(R.layout.adapter_apps_history, parent, false));
    }

    @Override
    public final int getItemCount() {
        return item.size();
    }

    @Override
    public final void onBindViewHolder(AppHistoryViewHolder holder, final int position) {
        holder.nameText.setText(item.get(position).name);
        holder.icon.setImageBitmap(item.get(position).icon);
        TextView textView = holder.sizeText;
        long size = item.get(position).size;
        String sizeText;
        // Thresholds are powers of 1024. KB uses whole-number division, so 1536 bytes shows as "1
        // KB", while MB and GB keep up to two decimals: 5,000,000 bytes is 4.768 MB and prints as
        // "4.77 MB".
        if (size < 1024) {
            sizeText = size + " Bytes";
        } else {
            double d = (double) size;
            if (d < Math.pow(1024.0d, 2.0d)) {
                sizeText = (size / 1024) + " KB";
            } else {
                String unit;
                if (d < Math.pow(1024.0d, 3.0d)) {
                    double pow = Math.pow(1024.0d, 2.0d);
                    StringBuilder stringBuilder = new StringBuilder();
                    // DecimalFormat follows the default locale, so the decimal separator may be a
                    // comma on some devices.
                    stringBuilder.append(new DecimalFormat("#.##").format(d / pow));
                    unit = " MB";
                    stringBuilder.append(unit);
                    sizeText = stringBuilder.toString();
                } else {
                    // Anything of 1 GiB or more is shown in GB, as there is no larger unit; 2 TiB
                    // shows as "2048 GB".
                    double pow = Math.pow(1024.0d, 3.0d);
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(new DecimalFormat("#.##").format(d / pow));
                    unit = " GB";
                    stringBuilder.append(unit);
                    sizeText = stringBuilder.toString();
                }
            }
        }
        textView.setText(sizeText);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint({"WrongConstant"})
            public final void onClick(View v) {
                // Existence is checked at tap time, so a file removed after the row was bound
                // leads to the toast instead of an intent.
                if (new File(item.get(position).path).exists()) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    File file =  new File(item.get(position).path);
                    // From Android 7.0 (N) a content URI from the FileProvider registered under
                    // the package name plus ".provider" is used, and older versions take a plain
                    // file URI. getUriForFile throws IllegalArgumentException for a path outside
                    // the provider's configured roots.
                    Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                            FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file) : Uri.fromFile(file);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // NEW_TASK lets startActivity work when context is not an Activity, and the
                    // read grant lets the receiving app open the content URI.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        AppHistoryAdapter.this.context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Log.e("TAG", "Error in opening the file!");
                    }
                } else {
                    Toast.makeText(AppHistoryAdapter.this.context, "File not found", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Looks up the four row views once per inflated row so that later binds reuse them.
     */
    public final class AppHistoryViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameText;
        TextView sizeText;
        LinearLayout layout;

        public AppHistoryViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ivAppIcon);
            nameText = itemView.findViewById(R.id.tvAppName);
            sizeText = itemView.findViewById(R.id.tvAppSize);
            layout = itemView.findViewById(R.id.llMainLayout);
        }
    }
}
