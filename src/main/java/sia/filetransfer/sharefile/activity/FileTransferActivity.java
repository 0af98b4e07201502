/*
 * Shows the files being sent or received in one transfer session and keeps their rows, counters,
 * byte totals and speed readout in step with transfer events. onCreate registers a
 * TransferReceiver for the transfer broadcast actions and gives it messageHandler. The handler's
 * switch on message.what changes the shared fileList, each file's sortOrder and the running byte
 * totals, then refreshes the adapter and the status labels. initViews picks the role from
 * whichever list extra the launching intent carries. updateSendStatus and updateReceiveStatus post
 * a notification once the finished count equals the list size, and back or close either finishes
 * the activity or, while files are pending, asks before broadcasting STOP_SEND.
 */
package sia.filetransfer.sharefile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.share.transfer.receive.sender.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import sia.filetransfer.sharefile.MainActivity;
import sia.filetransfer.sharefile.adapter.ReceiveAdapter;
import sia.filetransfer.sharefile.base.BaseApplication;
import sia.filetransfer.sharefile.control.FileListListener;
import sia.filetransfer.sharefile.model.SelectedApp;
import sia.filetransfer.sharefile.receiver.TransferReceiver;
import sia.filetransfer.sharefile.utils.AppPreferences;
import sia.filetransfer.sharefile.utils.DividerItemDecoration;
import sia.filetransfer.sharefile.utils.Logger;
import sia.filetransfer.sharefile.utils.MediaUtils;

public class FileTransferActivity extends Activity implements View.OnClickListener, FileListListener {
    /**
     * Tag for the verbose log lines written by the handler and by initViews.
     */
    private static String logTag = FileTransferActivity.class.getSimpleName();
    private ImageView closeImage;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Finished-file counters, each raised only through its static increment method. The send-side
     * handlers raise receivedCount and the receive-side handlers raise sentCount, so each field
     * counts the opposite direction from its name.
     */
    private int receivedCount,sentCount;
    /**
     * numberFileText shows the send-side count, receivedCountText the receive-side count,
     * dataSentText the combined byte total and speedText the last nonzero rate.
     */
    private TextView speedText, dataSentText, numberFileText, totalFilesText, logcatText,receivedCountText;
    /**
     * Kept in a field so the stop dialog's button listeners can dismiss it.
     */
    private AlertDialog dialog;
    /**
     * Shared row list: the adapter shows this same list, and every handler case finds a file by
     * comparing its iconPath with the md5 extra.
     */
    public ArrayList<SelectedApp> fileList;
    /**
     * Filled only on the receiving side, where initViews stores the initial list under key "0".
     */
    public HashMap<String, ArrayList<SelectedApp>> fileGroups;
    private RecyclerView fileListView;
    private ReceiveAdapter fileAdapter;
    /**
     * sentBytes and receivedBytes are running totals. The chunk and base fields hold how much of
     * the current file is already in a total, so each progress event can take the old share out
     * and add the new one.
     */
    private long receiveChunkBytes, sendChunkBytes, receiveBaseBytes, sendBaseBytes, receivedBytes, sentBytes;
    /**
     * Set to zero whenever files are appended through cases 277 or 280.
     */
    private int offset;
    /**
     * Set when case 277 appends newly announced incoming files.
     */
    private boolean newFileReceived;
    private TransferReceiver transferReceiver;

    /**
     * Per-event send rates in KB/S, added by case 263 and summarised by case 272.
     */
    private ArrayList speedSamples;
    AppPreferences settings;
    /**
     * Read from AppPreferences in onCreate after initViews has run, so it is still false during
     * initViews' first status update.
     */
    boolean notificationsEnabled;
    /**
     * Set by initViews: true when the intent carried sendFileList, false when it carried
     * receiveFileList.
     */
    private boolean isSender;
    /**
     * Runs each transfer event on the thread that built the activity, because Handler() binds to
     * that thread's Looper. Every case catches nothing itself, so any exception, such as a null
     * md5 or a non-numeric index, ends up in the outer catch and the rest of that case is skipped.
     */
    @SuppressLint("HandlerLeak")


    private Handler messageHandler = new Handler() {
        // Reads the event's extras from message.getData(). Cases end with return when they find
        // their file and otherwise fall through to code after the loop, which still refreshes the
        // counters or labels.
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            final Bundle data = message.getData();
            // Only case 272 uses these two values.
            long maxspeed = 0;
            long lowestspeed = 0;

            try {
                 switch (message.what) {
                     // Logs the throughput statistics collected while sending
                     case  272:
                         // With no samples there is nothing to average, so only a notice is
                         // logged.
                         if (speedSamples.size() == 0) {
                             Logger.printLine("#------No statistical data");
                         } else {
                             // Both extremes start at the first sample so the loop can lower or
                             // raise them. An initial zero would stay the minimum for good.
                             maxspeed = (Long) speedSamples.get(0);
                             lowestspeed = (Long) speedSamples.get(0);
                             long total = 0;
                             for (int i = 0; i < speedSamples.size(); i++) {
                                 total += (Long) speedSamples.get(i);
                                 if ((Long) speedSamples.get(i) > maxspeed) {
                                     maxspeed = (Long) speedSamples.get(i);
                                 }
                                 if ((Long) speedSamples.get(i) < lowestspeed) {
                                     lowestspeed = (Long) speedSamples.get(i);
                                 }
                             }

                             // Integer division, so fractions of a KB/S are dropped. Samples 512,
                             // 1024 and 1536 give a total of 3072 and an average of 1024.
                             long average = total / speedSamples.size();
                             // With samples 512, 1024 and 1536 the second log line reads 1.0 MB/S
                             // average, 1.5 maximum and 0.5 slowest.
                             DecimalFormat df = new DecimalFormat("0.0");
                             Logger.printLine("###-------The actual throughput rate is："+average + "KB/S------MAX SPEED" + maxspeed + "KB/S------Slowest Speed" + lowestspeed + "KB/S" );
                             Logger.printLine("###-------The actual throughput rate is："+df.format((double)average / 1024) + "MB/S------FASTEST Transmission Speed" + df.format((double)maxspeed / 1024) + "MB/S------Slowest Transmission Spedd" + df.format((double)lowestspeed / 1024) + "MB/S" );
                         }
                         break;
                     // On connection loss, every file whose sortOrder is neither 3 nor 4 is set to
                     // 4 and counted as finished on this side. With five files, two at 3, one at 4
                     // and two pending, the two pending rows are marked and the counter rises
                     // twice.
                     case   274: {
                         Logger.printLine("####====>Connection Lose file Transfer Activity" );
                         for (SelectedApp fileInfo : fileList) {
                             // Values 3 and 4 are the states the end and error cases set, so files
                             // already closed are not counted twice.
                             if (fileInfo.sortOrder != 3 && fileInfo.sortOrder != 4) {
                                 fileInfo.sortOrder = 4;
                                 fileAdapter.notifyDataSetChanged();

                                 int current;
                                 int total;
                                 // The sender counts with receivedCount and the receiver with
                                 // sentCount, matching the counters used by the send and receive
                                 // end cases.
                                 if (isSender) {
                                     total = fileList.size();
                                     current = incrementReceivedCount(FileTransferActivity.this);
                                 } else {
                                     total = fileList.size();
                                     current = incrementSentCount(FileTransferActivity.this);
                                 }
                                 if (isSender) {
                                     updateSendStatus(total, current);
                                 } else {
                                     updateReceiveStatus(total, current);
                                 }
                             }
                         }


                     }
                     break;

                     // Appends incoming files announced during the session. Because fileList
                     // grows, later count == total checks compare against the new size.
                     case   277: {
                         Logger.printLine("%%%====>New File Added Receiving");
                         newFileReceived = true;
                         ArrayList receiveFileList;
                         if (data.getSerializable("receiveFileList") != null) {
                             receiveFileList = (ArrayList) data.getSerializable("receiveFileList");
                             // offset is reset whenever the list grows.
                             offset = 0;
                             Logger.startTiming( "######=======>New Offset" +offset);
                             fileList.addAll(receiveFileList);
                             // Kept equal to the current list length, the same value initViews and
                             // case 280 write.
                             MainActivity.serverIndex=fileList.size();
                             fileAdapter.notifyDataSetChanged();
                             Logger.printLine("%%% Broadcast Receive File Not Null" + receiveFileList.size());
                         } else {
                             Logger.printLine("%%%% Broadcast Receive File Null");
                         }

                     }
                     break;

                     // Appends files queued for sending during the session, mirroring case 277 for
                     // the outgoing side.
                     case   280:
                         Logger.printLine("%%%%====>New File Added Sending" );

                         ArrayList fileInfoArrayList;
                          if (data.getSerializable("sendFileList") != null) {
                                 fileInfoArrayList = (ArrayList) data.getSerializable("sendFileList");
                                 offset = 0;
                                 fileList.addAll(fileInfoArrayList);
                                   MainActivity.serverIndex=fileList.size();

                             fileAdapter.notifyDataSetChanged();
                                            Logger.printLine("%%% Broadcast Sending File Not Null" + fileInfoArrayList.size());
                          } else {
                              Logger.printLine( "%%% Broadcast Sending File Null");
                        }

                     break;


                     // Shows a dismissable dialog with the event's title and message. Nothing is
                     // shown when there is no title extra.
                     case   769:
                         if (data.getString("title") != null) {
                             AlertDialog.Builder builder;
                             // The Material light alert theme is only requested on Lollipop and
                             // later.
                             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                 builder = new AlertDialog.Builder(FileTransferActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                             } else {
                                 builder = new AlertDialog.Builder(FileTransferActivity.this);
                             }

                             builder.setTitle(data.getString("title"));
                             builder.setMessage(data.getString("message"));
                             builder.setCancelable(true).setPositiveButton(FileTransferActivity.this.getResources().getString(R.string.ok)
                                     , new DialogInterface.OnClickListener() {
                                         @Override
                                         public void onClick(DialogInterface dialog, int which) {
                                             dialog.dismiss();
                                         }
                                     }).show();
                         }
                         break;



                     // Start of sending a file: the first file whose iconPath equals the md5 extra
                     // gets sortOrder 1. system is set true here and in every send case, and false
                     // in every receive case.
                     case   262: {
                         // Zeroing the base share means the next progress event for an unselected
                         // file takes nothing out of sentBytes before adding its own share.
                         sendBaseBytes = 0;
                         String startfilemd5 = data.getString("md5");
                         for (int i = 0; i < fileList.size(); i++) {
                             if (fileList.get(i).iconPath.equals(startfilemd5)) {
                                 fileList.get(i).sortOrder = 1;
                                 fileList.get(i).system=true;
                                 fileAdapter.notifyDataSetChanged();
                                 break;
                             }
                         }
                     }
                     break;

                     // Send progress. The matching file's share of sentBytes becomes size ×
                     // progress / 100, where installTime is used as the file size.
                     case   263: {
                         int progress = data.getInt("progress");
                         String md5 = data.getString("md5");
                         for (int i = 0; i < fileList.size(); i++) {
                             if (fileList.get(i).iconPath.equals(md5)) {
                                 Logger.verbose("TAG", ">>>>>>>>=Sendder Progress ===>"+i);
                                 Logger.verbose(logTag, ">>>>>>>>>== File Name==>" +fileList.get(i).name+" \n File Size=>"+fileList.get(i).installTime);
                                 fileList.get(i).sortOrder = 2;
                                 fileList.get(i).system=true;
                                 // findViewHolderForAdapterPosition returns null for rows not
                                 // currently laid out. Only visible rows get their progress bar
                                 // changed here, while sortOrder and system still change in the
                                 // list.
                                 ReceiveAdapter.ReceiveViewHolder holder = (ReceiveAdapter.ReceiveViewHolder) fileListView.findViewHolderForAdapterPosition(i);
                                 if (holder != null) {
                                     holder.progressBar.setIndeterminate(false);
                                     holder.progressBar.setProgress(progress);
                                     holder.progressBar.setVisibility(View.VISIBLE);
                                     holder.listItemLayout.setAlpha(1f);
                                 }
                                 // Selected and unselected files keep separate share fields. A
                                 // file of 2,000,000 at 40 percent adds 800,000, and at 70 percent
                                 // that 800,000 is taken out and 1,400,000 added, so sentBytes
                                 // never counts the same file twice.
                                 if (fileList.get(i).selected) {
                                     sentBytes = sentBytes - sendChunkBytes;
                                     sendChunkBytes = (fileList.get(i).installTime * progress) / 100;
                                     sentBytes = sentBytes + sendChunkBytes;
                                 } else {
                                     sentBytes = sentBytes - sendBaseBytes;
                                     sendBaseBytes = (fileList.get(i).installTime * progress) / 100;
                                     sentBytes = sentBytes + sendBaseBytes;
                                 }
                                 // A zero rate leaves the speed text and speedSamples unchanged.
                                 // Only the combined byte total is refreshed.
                                 if (data.getLong("rate") != 0) {
                                     speedText.setText((data.getLong("rate") / 1024) + " KB/S");
                                     speedSamples.add(data.getLong("rate") / 1024);
                                     Logger.verbose(logTag, "=========Send Progress =========");
                                     Logger.verbose(logTag, "Send Transfer=>" + sentBytes + "\n Receive Transfer=>" + receivedBytes);
                                     dataSentText.setText(MediaUtils.formatSize(receivedBytes + sentBytes));
                                 }else {
                                     Logger.error( "Send Index Send Progress Rate Zero");
                                     dataSentText.setText(MediaUtils.formatSize(receivedBytes + sentBytes));
                                 }
                                 // Returning skips the fallback below, which handles an md5 that
                                 // matches no file.
                                 return;
                             }
                         }
                         // No file matched, but a nonzero rate is still shown and sampled.
                         if (data.getLong("rate") != 0) {
                             speedText.setText((data.getLong("rate") / 1024) + " KB/S");
                             speedSamples.add(data.getLong("rate") / 1024);
                             Logger.verbose(logTag, "=========Send Progress =========");
                             Logger.verbose(logTag, "Send Transfer=>" + sentBytes + "\n Receive Transfer=>" + receivedBytes);
                             dataSentText.setText(MediaUtils.formatSize(receivedBytes + sentBytes));
                         }else {
                             Logger.error("Send Index Send Progress Rate Zero");
                             dataSentText.setText(MediaUtils.formatSize(receivedBytes + sentBytes));
                         }
                     }
                     break;

                     // Send finished: the file gets sortOrder 3, its share is set to the full
                     // size, and the send-side counter rises.
                     case   264: {
                         String sendEndmd5 =data.getString("md5");
                         for (int i =0; i < fileList.size(); i++) {
                             if (fileList.get(i).iconPath.equals(sendEndmd5)) {
                                 fileList.get(i).sortOrder = 3;
                                 fileList.get(i).system=true;
                                 fileAdapter.notifyDataSetChanged();
                                 // size × 100 / 100 is simply the full size. With 1,400,000 of
                                 // 2,000,000 already counted, the total gains the last 600,000.
                                 if (fileList.get(i).selected) {
                                     sentBytes = sentBytes - sendChunkBytes;
                                     sendChunkBytes = (fileList.get(i).installTime * 100) / 100;
                                     sentBytes = sentBytes + sendChunkBytes;
                                     // Cleared after the file is complete so the next selected
                                     // file's first progress event takes nothing out. The base
                                     // share is cleared by case 262 instead.
                                     sendChunkBytes = 0;
                                 } else {
                                     sentBytes = sentBytes - sendBaseBytes;
                                     sendBaseBytes = (fileList.get(i).installTime * 100) / 100;
                                     sentBytes = sentBytes + sendBaseBytes;
                                 }
                                 // A file of a five-file list finishing as the fifth completion
                                 // gives count == total, which triggers the send notification.
                                 updateSendStatus(fileList.size(), incrementReceivedCount(FileTransferActivity.this));
                                 Logger.verbose(logTag, "=========Send File Complete =========");
                                 Logger.verbose(logTag, "Send Transfer=>" + sentBytes + "\n Receive Transfer=>" + receivedBytes);
                                 dataSentText.setText(MediaUtils.formatSize(receivedBytes + sentBytes));
                                 return;
                             }
                         }
                         // An unmatched md5 still counts as a completed send.
                         updateSendStatus(fileList.size(), incrementReceivedCount(FileTransferActivity.this));
                         Logger.verbose(logTag, "=========Send File Complete =========");
                         Logger.verbose(logTag, "Send Transfer=>" + sentBytes + "\n Receive Transfer=>" + receivedBytes);
                         dataSentText.setText(MediaUtils.formatSize(receivedBytes + sentBytes));
                     }
                     break;

                     // Send error: the file gets sortOrder 4 and still counts toward the total, so
                     // the session can reach count == total after failures.
                     case   276: {
                         String sendErrorMd5 = data.getString("md5");
                         for (int i = 0; i < fileList.size(); i++) {
                             if (fileList.get(i).iconPath.equals(sendErrorMd5)) {
                                 fileList.get(i).sortOrder = 4;
                                 fileList.get(i).system=true;
                                 fileAdapter.notifyDataSetChanged();
                                 updateSendStatus(fileList.size(), incrementReceivedCount(FileTransferActivity.this));
                                 return;
                             }
                         }
                         // Counted even when no row matches the md5.
                         updateSendStatus(fileList.size(), incrementReceivedCount(FileTransferActivity.this));
                     }
                     break;

                     // Receive error: the receive-side counterpart of case 276, marking the file
                     // with sortOrder 4.
                     case   275: {
                         // The parsed value is discarded. A missing or non-numeric index throws
                         // here, and the outer catch then skips the whole case.
                         Integer.parseInt(data.getString("index"));
                         String md5 = data.getString("md5");
                         Logger.error("Receive", "Receive Error  MD5 ==>"+md5);
                         for (int i = 0; i < fileList.size(); i++) {
                             if (fileList.get(i).iconPath.equals(md5)) {
                                 fileList.get(i).sortOrder = 4;
                                 fileAdapter.notifyDataSetChanged();
                                 Logger.info("Receive", "Receive Error"+i);
                                 break;
                             }
                         }
                         // A failed file counts toward the total, as on the sending side.
                         updateReceiveStatus(fileList.size(), incrementSentCount(FileTransferActivity.this));
                     }
                     break;

                    // Receive progress: the same share accounting as case 263, applied to
                    // receivedBytes. No rate is added to speedSamples, so case 272 summarises
                    // sending only.
                    case  259: {
                         int progress = data.getInt("progress");
                         // A missing or non-numeric index throws here and the outer catch skips
                         // the update.
                         Integer.parseInt(data.getString("index"));
                         String md5 =data.getString("md5");
                         Logger.error("Receive", "Progress MD5 ==>"+md5);
                         for (int i = 0; i < fileList.size(); i++) {
                             if (fileList.get(i).iconPath.equals(md5)) {
                                 fileList.get(i).sortOrder = 2;
                                 fileList.get(i).system=false;
                                 // Null for rows that are not laid out, so only visible rows get
                                 // the direct progress-bar change.
                                 ReceiveAdapter.ReceiveViewHolder holder = (ReceiveAdapter.ReceiveViewHolder) fileListView.findViewHolderForAdapterPosition(i);
                                 Log.d("TagTest", "Progress->" + progress);
                                 if (holder != null) {
                                     holder.progressBar.setIndeterminate(false);
                                     Log.d("TagTest", "Not Null->" + progress);
                                     holder.progressBar.setProgress(progress);
                                     holder.progressBar.setVisibility(View.VISIBLE);
                                     holder.listItemLayout.setAlpha(1f);
                                 }
                                 Logger.info("Receive","Receive Progress"+i);
                                 // A 3,000,000 byte file at 50 percent contributes 1,500,000. At
                                 // 80 percent that share is replaced by 2,400,000.
                                 if (fileList.get(i).selected) {
                                     receivedBytes = receivedBytes - receiveChunkBytes;
                                     receiveChunkBytes = (fileList.get(i).installTime * progress) / 100;
                                     receivedBytes = receivedBytes + receiveChunkBytes;
                                 } else {
                                     receivedBytes= receivedBytes - receiveBaseBytes;
                                     receiveBaseBytes = (fileList.get(i).installTime * progress) / 100;
                                     receivedBytes = receivedBytes + receiveBaseBytes;
                                 }

                                 if (data.getLong("rate") != 0) {
                                     // The Runnable reads the final data bundle. Since this
                                     // handler already runs on the UI thread, runOnUiThread
                                     // executes it at once.
                                     runOnUiThread(new Runnable() {
                                         public void run() {
                                             speedText.setText((data.getLong("rate") / 1024) + " KB/S");
                                             Logger.verbose(logTag, "=========Receive Progress =========");
                                             Logger.verbose(logTag, "Send Transfer=>" + sentBytes + "\n Receive Transfer=>" + receivedBytes);
                                             dataSentText.setText(MediaUtils.formatSize(receivedBytes + sentBytes));
                                             return;
                                         }
                                     });
                                 }else {
                                     // Without a rate only the combined byte total is refreshed.
                                     dataSentText.setText(MediaUtils.formatSize(receivedBytes + sentBytes));
                                 }
                                 return;
                             }
                         }
                         // Unmatched md5: both branches only refresh the combined byte total.
                         if (data.getLong("rate") != 0) {
                             dataSentText.setText(MediaUtils.formatSize(receivedBytes + sentBytes));
                         }else {
                             dataSentText.setText(MediaUtils.formatSize(receivedBytes + sentBytes));
                         }
                     }
                     break;

                     // Receive start: clears the base share, then gives the matching file
                     // sortOrder 1 with system false.
                     case  258: {
                         // Zeroed so the next unselected file's first progress event takes nothing
                         // out of receivedBytes.
                         receiveBaseBytes = 0;
                         Integer.parseInt(data.getString("index"));
                         String md5 = data.getString("md5");
                         Logger.error("Receive", "Gate File MD5 ==>"+md5);
                         for (int i = 0; i < fileList.size(); i++) {
                             if (fileList.get(i).iconPath.equals(md5)) {
                                 fileList.get(i).sortOrder = 1;
                                 fileList.get(i).system=false;
                                 fileAdapter.notifyDataSetChanged();
                                 break;
                             }
                         }
                     }
                     break;

                     // Receive finished: stores the saved path, sets sortOrder 3, counts the
                     // file's full size and raises the receive-side counter.
                     case  260: {
                         // Becomes the file's packageName below, so the row refers to where the
                         // file was stored.
                         String receivedPath = data.getString("filePath");
                         Logger.debug("Get File Path=>"+receivedPath);
                         Integer.parseInt(data.getString("index"));
                         String md5 = data.getString("md5");
                         Logger.error("Receive", "Received End  MD5 ==>"+md5);
                         for (int i = 0; i < fileList.size(); i++) {
                             if (fileList.get(i).iconPath.equals(md5)) {
                                 // The received path replaces whatever packageName the file entry
                                 // carried.
                                 fileList.get(i).packageName =receivedPath;
                                 fileList.get(i).sortOrder = 3;
                                 fileList.get(i).system=false;
                                 fileAdapter.notifyDataSetChanged();
                                 // 100 × size / 100 is the full size, so a file whose 2,400,000 of
                                 // 3,000,000 were counted adds the final 600,000.
                                 if (fileList.get(i).selected) {
                                     receivedBytes = receivedBytes - receiveChunkBytes;
                                     receiveChunkBytes = (100 * fileList.get(i).installTime) / 100;
                                     receivedBytes = receivedBytes + receiveChunkBytes;
                                     // Cleared so the next selected file's first progress event
                                     // takes nothing out.
                                     receiveChunkBytes = 0;
                                 } else {
                                     receivedBytes = receivedBytes - receiveBaseBytes;
                                     receiveBaseBytes = (fileList.get(i).installTime * 100) / 100;
                                     receivedBytes = receivedBytes + receiveBaseBytes;
                                 }
                                 Logger.verbose(logTag, "=========Receive End =========");
                                 Logger.verbose(logTag, "Send Transfer=>" + sentBytes + "\n Receive Transfer=>" + receivedBytes);
                                 dataSentText.setText(MediaUtils.formatSize(receivedBytes + sentBytes));
                                 // Raises sentCount, which counts receive-side completions, and
                                 // may trigger the receive notification.
                                 updateReceiveStatus(fileList.size(), incrementSentCount(FileTransferActivity.this));
                                 Logger.verbose(logTag, "=========Receive End 1=========");
                                 Logger.verbose(logTag, "Send Transfer=>" + sentBytes + "\n Receive Transfer=>" + receivedBytes);
                                 return;
                             }
                         }
                         // An unmatched md5 still counts as a received file.
                         updateReceiveStatus(fileList.size(), incrementSentCount(FileTransferActivity.this));
                         Logger.verbose(logTag, "=========Receive End 1=========");
                         Logger.verbose(logTag, "Send Transfer=>" + sentBytes + "\n Receive Transfer=>" + receivedBytes);
                     }
                     break;
                 }
             } catch (Exception e) {
                 // Any exception from the cases above is only printed, and the handler stays ready
                 // for the next event.
                 e.printStackTrace();
             }

        }
    };

    /**
     * Pre-increments and returns the new value, so the first send-side completion returns 1.
     */
    static int incrementReceivedCount(FileTransferActivity activity) {
        return ++activity.receivedCount;
    }

    /**
     * Receive-side twin of incrementReceivedCount: pre-increments sentCount and returns the new
     * value.
     */
    static int incrementSentCount(FileTransferActivity activity) {
        return ++activity.sentCount;
    }

    /**
     * Shows the receive-side count. When count equals total it refreshes the list, sets
     * MainActivity.serverIndex back to 0 and, if enabled, posts the receive notification.
     */
    public final void updateReceiveStatus(int total, int count) {
        receivedCountText.setVisibility(View.VISIBLE);
        receivedCountText.setText("Received File " + String.valueOf(count));
        // Exact equality: with total 4 the notification fires on the fourth finish. If more files
        // are appended first, it waits for the larger total.
        if(count == total){
            fileAdapter.notifyDataSetChanged();
            MainActivity.serverIndex=0;
            if (notificationsEnabled) {
                showReceiveNotification(total);
            }
        }
        // receivedCount holds send-side completions, so the send label stays hidden while nothing
        // has been sent. initViews' first call with count 0 on the receiver hides it.
        if(receivedCount == 0){
            numberFileText.setVisibility(View.GONE);
        }
        // Shows the total the caller passed, which every caller takes from fileList.size().
        totalFilesText.setText("Total Files: " + String.valueOf(total));
    }

    /**
     * FileListListener callback with an empty body, so lists delivered through it are ignored.
     */
    @Override
    public final void onFileList(ArrayList<SelectedApp> files) {
    }



    /**
     * Send-side twin of updateReceiveStatus, showing the count on numberFileText and posting the
     * send notification when count reaches total.
     */
    public final void updateSendStatus(int total, int count) {
        numberFileText.setVisibility(View.VISIBLE);
        numberFileText.setText("Send File " + String.valueOf(count));
        // An empty list given to initViews also meets 0 == 0. No notification follows then,
        // because notificationsEnabled is only read after initViews.
        if (count == total) {
            MainActivity.serverIndex=0;
            if (notificationsEnabled) {
                showSendNotification(total);
            }
            fileAdapter.notifyDataSetChanged();
        }
        // sentCount holds receive-side completions, so the receive label stays hidden until
        // something has been received.
        if (sentCount == 0) {
            receivedCountText.setVisibility(View.GONE);
        }
        totalFilesText.setText("Total Files: " + String.valueOf(total));
    }


    /**
     * On O and later the channel is created before notify, because notifications without a channel
     * are not shown there. Creating a channel whose id already exists has no effect. Pre-O devices
     * get a notification with id 0 that opens MainActivity instead, and each call replaces it.
     */
    private void showSendNotification(int total) {
        // Created with channel "default". On O and later setChannelId below replaces it with
        // "10001".
        NotificationCompat.Builder notificationBuilder = (new NotificationCompat.Builder(this, "default")).setSmallIcon(R.drawable.ic_notification_transfer);
        notificationBuilder.setColor(getResources().getColor(R.color.black));
        // The title reads "Sender" in both the send and the receive notification.
        NotificationCompat.Builder mBuilder = notificationBuilder.setContentTitle("Sender").setContentText(total + " Files have been Send Sucessfully");

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
// Builds Notification For Android version O
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Both notification methods create this same channel id, so the second call only finds
            // an existing channel.
            NotificationChannel notificationChannel = new NotificationChannel("10001", "NOTIFICATION_CHANNEL_NAME", importance);
            // Configures NOTIFICATION
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            // Configures the builder with the notification channel.
            mBuilder.setChannelId("10001");
            // Registers the notification channel.
            assert notificationManager != null;
            notificationManager.createNotificationChannel(notificationChannel);
            // The current time cast to int gives each completion its own id, so earlier
            // notifications stay instead of being replaced.
            int mNotificationId = (int) System.currentTimeMillis();
            notificationManager.notify(mNotificationId, mBuilder.build());
        } else {
// Builds notification for pre-O devices.
            NotificationCompat.Builder compactNotificationBuilder = (new NotificationCompat.Builder(this)).setSmallIcon(R.drawable.ic_notification_transfer).setContentTitle("Sender")
                    .setContentText(total + " Files have been Send Sucessfully");
            // Only this pre-O branch sets a content intent. The O and later notification opens
            // nothing when tapped.
            Intent resultIntent = new Intent(this, MainActivity.class);
// Prepares the PendingIntent that starts the Main Activity
            compactNotificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
// Builds and displays the notification.
            mNotificationManager.notify(0, compactNotificationBuilder.build());
        }
    }


    /**
     * Posts the receive-completion notification in the same way as showSendNotification, differing
     * only in its text.
     */
    private void showReceiveNotification(int total) {
        // The channel id here is also replaced by "10001" on O and later.
        NotificationCompat.Builder notificationBuilder = (new NotificationCompat.Builder(this, "default")).setSmallIcon(R.drawable.ic_notification_transfer);
        notificationBuilder.setColor(getResources().getColor(R.color.black));
        NotificationCompat.Builder mBuilder = notificationBuilder.setContentTitle("Sender").setContentText(total + " Files have been Received Sucessfully");

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
// Builds Notification For Android version O
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Same id as the send channel, so both kinds of notification share one channel.
            NotificationChannel notificationChannel = new NotificationChannel("10001", "NOTIFICATION_CHANNEL_NAME", importance);
            // Configures NOTIFICATION
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            // Configures the builder with the notification channel.
            mBuilder.setChannelId("10001");
            // Registers the notification channel.
            assert notificationManager != null;
            notificationManager.createNotificationChannel(notificationChannel);
            // A time-based id keeps each receive notification separate on O and later. Pre-O they
            // all use id 0 and replace each other.
            int mNotificationId = (int) System.currentTimeMillis();
            notificationManager.notify(mNotificationId, mBuilder.build());
        } else {
// Builds notification for pre-O devices.
            NotificationCompat.Builder compactNotificationBuilder = (new NotificationCompat.Builder(this)).setSmallIcon(R.drawable.ic_notification_transfer).setContentTitle("Sender")
                    .setContentText(total + " Files have been Received Sucessfully");
            Intent resultIntent = new Intent(this, MainActivity.class);
// Prepares the PendingIntent that starts the Main Activity
            compactNotificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
// Builds and displays the notification.
            mNotificationManager.notify(0, compactNotificationBuilder.build());
        }
    }


    /**
     * Back finishes the activity once the two counters together reach the list size, and otherwise
     * opens the stop dialog with the current role. When neither list extra was supplied
     * fileAdapter stays null and back does nothing.
     */
    @Override
    public void onBackPressed() {
        if(isSender){
            if(fileAdapter != null){
                // Sent and received completions are added because only one side's counter moves in
                // a session. With 6 files and 6 done the activity finishes, and with 5 done the
                // dialog appears.
                if ((receivedCount + sentCount) >= fileList.size()) {
                    finish();
                } else {
                    Logger.info( "Receive File" + sentCount);
                    showStopDialog(true);
                }
            }
        }else{
            if(fileAdapter != null){
                if ((receivedCount + sentCount) >= fileList.size()) {
                    finish();
                } else {
                    Logger.info("Receive File" + sentCount);
                    showStopDialog(false);
                }
            }
        }
    }


    /**
     * Asks whether to abandon the transfer. The dialog cannot be cancelled, so one of its two
     * buttons must be pressed.
     */
    @SuppressLint("ResourceAsColor")
    private void showStopDialog(final boolean sender) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        // The same title is used whether the activity is sending or receiving.
        builder.setTitle("Are you want to stop receiving file?");
        builder.setCancelable(false).setPositiveButton(getResources().getString(R.string.stop_dialog)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Dismisses the dialog through the field that is set just below, before
                        // the dialog is shown.
                        dialog.dismiss();
                        // Tells the transfer side to stop through the STOP_SEND broadcast,
                        // carrying the role in issender, before the activity finishes.
                        Intent intent = new Intent();
                        intent.setAction("STOP_SEND");
                        intent.putExtra("issender",sender);
                        sendBroadcast(intent);
                        finish();
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel_dialog),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                }
        );

        // Must be assigned before show so the button listeners can reach it through the field.
        dialog = builder.create();
        dialog.show();
    }


    /**
     * The close icon follows the same rule as back: finish when everything is done, otherwise ask
     * first.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_close) {
            boolean sender =false;
            if (isSender) {
                if (fileAdapter != null) {
                    // The opposite test of onBackPressed: fewer completions than files means
                    // transfers are still pending.
                    if ((receivedCount + sentCount) < fileList.size()) {
                        Logger.info("Receive File" +sentCount);
                        sender = true;
                        showStopDialog(sender);
                    } else {
                        finish();
                    }
                }
            } else {
                if (fileAdapter != null) {
                    if ((receivedCount + sentCount) < fileList.size()) {
                        Logger.info( "Receive File" +sentCount);
                        sender = false;
                        showStopDialog(sender);
                    } else {
                        finish();
                    }
                }
            }
        }
        // Clicks on the log text view are received but change nothing.
        if (view.getId() == R.id.txt_transfer_logcat) {
        }
    }

    /**
     * Binds the views, creates speedSamples before any handler case uses it, and takes the role
     * and the initial file list from the launching intent.
     */
    private void initViews() {
        closeImage = findViewById(R.id.img_close);
        fileListView = findViewById(R.id.file_listView);
        // Rows are separated by the recycler_divider drawable.
        fileListView.addItemDecoration(new DividerItemDecoration(this, getResources().getDrawable(R.drawable.recycler_divider)));
        fileListView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        fileListView.setLayoutManager(layoutManager);
        speedText = findViewById(R.id.txt_speed);
        dataSentText = findViewById(R.id.txt_data_send);
        numberFileText = findViewById(R.id.txt_number_File);
        receivedCountText = findViewById(R.id.txt_number_File1);
        totalFilesText = findViewById(R.id.txt_total_file);
        logcatText = findViewById(R.id.txt_transfer_logcat);
        speedSamples = new ArrayList();
        // sendFileList is checked first, so an intent carrying both extras is treated as sending.
        if (getIntent().getSerializableExtra("sendFileList") != null) {
            Log.i("viewOperation", "Sender");
            isSender = true;
            // The intent's list becomes the shared fileList that the adapter and all handler cases
            // work on.
            fileList = (ArrayList) getIntent().getSerializableExtra("sendFileList");
            // Starts at the list length, like the later appends in cases 277 and 280.
            MainActivity.serverIndex=fileList.size();
            Log.i("viewTotalTransfer", fileList.size() + "::::Sender");
            fileAdapter = new ReceiveAdapter(this, fileList);
            for(int i=0 ; i < fileList.size() ; i++){
                Logger.verbose(logTag,i+" File Size=>"+ MediaUtils.formatSize(fileList.get(i).installTime));
            }
            fileListView.setVisibility(View.VISIBLE);
            fileListView.setAdapter(fileAdapter);
            // Count 0 shows the send label, hides the receive label and sets the total.
            updateSendStatus(fileList.size(), 0);
            fileAdapter.notifyDataSetChanged();
        } else if (getIntent().getSerializableExtra("receiveFileList") != null) {
            Log.i("viewOperation", "Recceiver");
            isSender = false;
            // Only the receiver builds fileGroups, holding the initial list under key "0".
            fileGroups = new HashMap();
            fileList = (ArrayList) getIntent().getSerializableExtra("receiveFileList");
            fileGroups.put("0", fileList);
            MainActivity.serverIndex=fileList.size();
            Log.i("viewTotalTransfer", fileList.size() + "::::Receiver");
            fileAdapter = new ReceiveAdapter(this, fileList);
            fileListView.setVisibility(View.VISIBLE);
            fileListView.setAdapter(fileAdapter);
            // Count 0 on the receiver shows the receive label and hides the send label.
            updateReceiveStatus(fileList.size(), 0);
            fileAdapter.notifyDataSetChanged();

        }
        // Both listeners are attached even without a list extra. onClick then does nothing,
        // because fileAdapter is null.
        closeImage.setOnClickListener(this);
        logcatText.setOnClickListener(this);
    }


    /**
     * Registers the broadcast receiver first, then builds the views and reads the notification
     * preference. The preference is read last, so initViews' status calls still see notifications
     * as disabled.
     */
    @Override
    public void onCreate(Bundle bundle) {
        Logger.verbose(logTag, "%%% OnCreate Called");
        super.onCreate(bundle);
        // The receiver hands events to messageHandler, which owns all of the list, counter and
        // byte updates.
        transferReceiver = new TransferReceiver(messageHandler);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FILE_RECEIVE");
        intentFilter.addAction("FILE_RECEIVE_PROGRESS");
        intentFilter.addAction("FILE_RECEIVE_END");
        intentFilter.addAction("FILE_RECEIVE_ERROR");
        intentFilter.addAction("FILE_SEND");
        intentFilter.addAction("FILE_SEND_NAME");
        intentFilter.addAction("FILE_SEND_PROGRESS");
        intentFilter.addAction("FILE_SEND_END");
        intentFilter.addAction("FILE_SEND_ERROR");
        intentFilter.addAction("TRANSFER_COMPLETE");
        intentFilter.addAction("CHANGE_NAME");
        intentFilter.addAction("CONNECTION_END");
        intentFilter.addAction("NEW_FILE_ADDED");
        intentFilter.addAction("NEW_FILE_ADDED_SEND");
        intentFilter.addAction("SEND_MESSAGE_FILE_ACTIVITY");
        Logger.verbose(logTag, "%%%% Register Receiver");
        // From Tiramisu on, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching
        // the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(transferReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(transferReceiver, intentFilter);
        }
        // Must run before initViews, whose findViewById calls need this layout.
        setContentView(R.layout.activity_file_transfer_receive);
        initViews();
        settings =  AppPreferences.getInstance(this);
        // Only affects status updates after onCreate. Completion notifications are posted only
        // when this is true.
        notificationsEnabled = settings.getBoolean("key_notification");
    }

    /**
     * Unregisters the receiver registered in onCreate and sets MainActivity.serverIndex back to 0.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, transfer events would still reach a handler whose views belong to the
        // destroyed activity.
        unregisterReceiver(transferReceiver);
        MainActivity.serverIndex=0;
    }

    /**
     * Marks this activity as current in BaseApplication each time it comes to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((BaseApplication)getApplicationContext())
                .currentActivity = FileTransferActivity.this;
    }

    /**
     * Small mutable holder for one public String, set in its constructor.
     */
    public static final class StringHolder {
        public String content;

        public StringHolder(String content) {
            this.content = content;
        }
    }
}
