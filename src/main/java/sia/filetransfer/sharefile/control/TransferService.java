/*
 * Android bound service that moves files both ways and reports every stage as a broadcast intent.
 * Binding starts a FileServer rooted at a "Sender" folder on external storage, and each incoming
 * connection goes to ConnectionListener, which polls the FileReceiver on its own thread and
 * broadcasts receive progress, end or error. Sending runs through SenderBinder: a SenderThread
 * clears the stop flag, announces FILE_SEND and calls sendFiles, which walks the selected items,
 * recurses into folders and polls one FileSender at a time. The threads share the stop flag, the
 * transferring flag and the byte counters kept on the service.
 */
package sia.filetransfer.sharefile.control;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import sia.filetransfer.sharefile.model.SelectedApp;
import sia.filetransfer.sharefile.network2.FileReceiver;
import sia.filetransfer.sharefile.network2.FileSender;
import sia.filetransfer.sharefile.network2.FileServer;
import sia.filetransfer.sharefile.utils.AppUtils;
import sia.filetransfer.sharefile.utils.Logger;

public class TransferService extends Service {
    private ConnectionListener connectionListener;
    private FileServer transferEngine;
    private Context context;
    private File sendDir;
    private Binder binder;
    /**
     * Set while a send or receive thread is running and cleared when it finishes or is stopped.
     */
    private boolean transferring;
    /**
     * Running byte total of a folder receive. lastReceivedBytes is the share of it from the chunk
     * still in progress, so each poll can swap that share for the fresh count. Being service
     * fields, both carry over from one receiver thread to the next until a first chunk resets
     * them.
     */
    private long receivedBytes;
    /**
     * Send-side counterparts of the receive counters: the byte total of a folder send, and the
     * share from the file still in progress.
     */
    private long sendedBytes;
    private long lastSendedBytes;
    private long lastReceivedBytes;
    /**
     * Returns the "host_name" entry of the private "properties" preferences. It falls back to
     * MODEL-RELEASE (for example "X1-13") when the key is absent, and keeps that fallback if
     * reading the preferences throws.
     */
    private String getHostName() {
        String hostName = android.os.Build.MODEL
                + "-" + android.os.Build.VERSION.RELEASE;
        try {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("properties",
                    Context.MODE_PRIVATE);
            hostName = prefs.getString("host_name", android.os.Build.MODEL
                    + "-" + android.os.Build.VERSION.RELEASE);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return hostName;
    }

    /**
     * FileServer calls handle once per incoming connection. It broadcasts CONNECT_RECEIVER on the
     * caller's thread, then watches the receive on a new thread so handle returns at once.
     */
    public final class ConnectionListener implements FileServer.ConnectionHandler {
        @Override
        public final void handle(final FileReceiver receiver) {
            final Intent intent = new Intent();
            intent.setAction("CONNECT_RECEIVER");
            sendBroadcast(intent);
            final Thread mThread = new Thread() {
                @Override
                public final void run() {
                    super.run();
                    transferring = true;
                    // Announces the incoming file with its index, md5 and name before the receive
                    // starts.
                    Intent receiveIntent = new Intent();
                    receiveIntent.setAction("FILE_RECEIVE");
                    receiveIntent.putExtra("index", receiver.fileIndex);
                    receiveIntent.putExtra("md5", receiver.getMd5());
                    receiveIntent.putExtra("file_name", receiver.getFileName());
                    sendBroadcast(receiveIntent);
                    // The same intent is reused, so the index, md5 and file_name extras ride along
                    // on every progress broadcast.
                    receiveIntent.setAction("FILE_RECEIVE_PROGRESS");
                    receiver.startThread();
                    // Polls every 700 ms. The only ways out are the two returns taken once the
                    // receiver reports done.
                    while (true) {
                        try {
                            Thread.sleep(700);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        double progress = 0.0;
                        if (!receiver.isFolderTransfer())
                            progress = receiver.getProgress() * 100.0;
                        else {
                            // A first chunk restarts the folder total, so bytes from an earlier
                            // folder are not counted again.
                            if(receiver.isFirstChunk()) {
                                Logger.verbose("TAG", "IS First SubFiles Called");
                                lastReceivedBytes = 0;
                                receivedBytes = 0;
                            }
                            // Replace the previous byte count of this chunk with the current one
                            receivedBytes = receivedBytes - lastReceivedBytes;
                            lastReceivedBytes = (long) receiver.getTransferred();
                            receivedBytes += lastReceivedBytes;
                            // Example: after a finished 1000-byte chunk, lastReceivedBytes is 0
                            // and receivedBytes is 1000. A poll reading 200 on the next chunk
                            // gives 1000 - 0 + 200 = 1200. A later poll reading 500 gives 1200 -
                            // 200 + 500 = 1500, which is then divided by getFileSize().
                            progress = (double)receivedBytes / (double)(receiver.getFileSize())
                                    *100.0;
                        }
                        // The cast truncates, so 99.6 is reported as 99.
                        int iProgress = (int) (progress);
                        receiveIntent.putExtra("progress", iProgress);
                        receiveIntent.putExtra("rate", receiver.getBytesPerSecond());

                        sendBroadcast(receiveIntent);
                        if (receiver.isDone()) {
                            // A receive that finishes below 100 percent is broadcast as
                            // FILE_RECEIVE_ERROR instead of the normal end handling below.
                            if (receiver.isDone()
                                    && (int) (receiver.getProgress() * 100.0) != 100) {
                                Logger.verbose("TAG", "File Receive Error==>" + receiver.getFileName());
                                receiveIntent.putExtra("index", receiver.fileIndex);
                                receiveIntent.putExtra("md5", receiver.getMd5());
                                receiveIntent.putExtra("file_name", receiver.getFileName());
                                receiveIntent.setAction("FILE_RECEIVE_ERROR");
                                if ((int) (receiver.getProgress() * 100.0) == 100)
                                {
                                    if(receiver.isFolderTransfer()) {
                                        lastReceivedBytes = 0;
                                        if(receiver.isLastChunk()) {
                                            receiveIntent.putExtra("filePath", receiver.savedPath);
                                            receiveIntent.setAction("FILE_RECEIVE_END");
                                            receiveIntent.putExtra("rate", 0);
                                            receivedBytes = 0;
                                        }
                                    } else {
                                        receiveIntent.putExtra("index", receiver.fileIndex);
                                        receiveIntent.putExtra("md5", receiver.getMd5());
                                        receiveIntent.setAction("FILE_RECEIVE_END");
                                        receiveIntent.putExtra("progress", 100);
                                    }
                                }
                                sendBroadcast(receiveIntent);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                transferring = false;
                                return;
                            }
                            // Resetting lastReceivedBytes lets the next chunk add onto
                            // receivedBytes. A chunk that is not the last keeps the
                            // FILE_RECEIVE_PROGRESS action, so its final broadcast is just one
                            // more progress update.
                            if(receiver.isFolderTransfer()) {
                                lastReceivedBytes = 0;
                                if(receiver.isLastChunk()) {
                                    Logger.verbose("TAG", "IS Last SubFiles Called");
                                    receiveIntent.putExtra("filePath", receiver.savedPath);
                                    receiveIntent.setAction("FILE_RECEIVE_END");
                                    receiveIntent.putExtra("rate", 0);
                                    receivedBytes = 0;
                                }
                            } else {
                                // A single file always ends with FILE_RECEIVE_END, the saved path
                                // and a rate of 0.
                                receiveIntent.putExtra("filePath", receiver.savedPath);
                                receiveIntent.setAction("FILE_RECEIVE_END");
                                receiveIntent.putExtra("rate", 0);
                            }
                            // Receive success or error
                            receiver.getProgress();
                            sendBroadcast(receiveIntent);
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The one-second pause comes before transferring is cleared, and then
                            // the thread ends.
                            transferring = false;
                            return;
                        }
                    }
                }
            };
            mThread.start();
        }
    }

    /**
     * Broadcasts a copy, because the stage intents are reused and changed right after sending: a
     * host that delivers the very object later (Robolectric) would otherwise see the later stage.
     */
    @Override
    public void sendBroadcast(Intent intent) {
        super.sendBroadcast(new Intent(intent));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind starts a new FileServer and hands back a new SenderBinder. Clients get the
        // binder here and call sendFiles or SenderThread through it.
        transferring = false;
        binder = new SenderBinder();
        File rootDir = Environment.getExternalStorageDirectory();
        sendDir = new File(rootDir.getAbsolutePath()+"/Sender");
        // Incoming connections are served against the Sender folder under the host name from
        // getHostName.
        transferEngine = FileServer.createServer(sendDir.getAbsolutePath(), getHostName());
        connectionListener = new ConnectionListener();
        transferEngine.connectionHandler = connectionListener;
        transferEngine.startThread();
        // Change Name
        Intent changeIntent = new Intent();
        changeIntent.setAction("CHANGE_NAME");
        sendBroadcast(changeIntent);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps the service itself as its context.
        context = this;
    }

    @Override
    public void onDestroy() {
        // The catch also covers a service destroyed before onBind created transferEngine, so
        // super.onDestroy still runs.
        try {
            transferEngine.closeSocket();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Volatile because stopAllSending writes it on the caller's thread while the send loop reads
     * it. Only SenderThread.run clears it again.
     */
    private volatile boolean stopRequested;
    public final class SenderBinder extends Binder {
        /**
         * Only raises the flag. The send loop notices it at its next check and closes the active
         * socket.
         */
        public final void stopAllSending() {
            Logger.error("TAG", "<<<<<<<<< Stop All Send Called <<<<<");
            stopRequested = true;
        }
        /**
         * Sends each existing item in tmpSelectedApps one after another and blocks until they are
         * done. In folder mode (isFolder) the md5 argument tags every broadcast and progress is
         * counted against totSize; otherwise the tag comes from srcApps.get(fi + max).iconPath.
         * That lookup needs srcApps to hold at least max + size entries.
         */
        public final void sendFiles(Intent sendIntent,
                                    ArrayList<SelectedApp> tmpSelectedApps,
                                    String host, int port, int fileMax, int max,
                                    FileSender sender, boolean isFolder, String md5,
                                    ArrayList<SelectedApp> srcApps, long totSize,
                                    String firstLast) {
            // Holds the previous sender after each item, so the stop branch can close its socket.
            FileSender transfer = sender;
            for (int fi = 0; fi < tmpSelectedApps.size(); fi++) {
                Logger.error("####==>Sender Thread is Runnable Size==>"+fi);
                SelectedApp info = tmpSelectedApps.get(fi);
                String srcDir = info.packageName;
                File sendFile = new File(srcDir);
                if(!sendFile.exists())
                    continue;
                // A directory is expanded only when it is selected and firstLast parses to more
                // than 2. The parse sits outside the try, so a non-numeric firstLast thrown for a
                // directory ends the whole call.
                if(sendFile.isDirectory() && Integer.parseInt(firstLast) > 2
                        && tmpSelectedApps.get(fi).selected) {
                    ArrayList<SelectedApp> tmpFileList = new ArrayList<SelectedApp>();
                    AppUtils.collectFiles(sendFile, tmpFileList,
                            tmpSelectedApps.get(fi).iconPath,
                            tmpSelectedApps.get(fi).name);
                    lastSendedBytes = 0;
                    sendedBytes = 0;
                    // The recursive call sends the collected files in folder mode. It uses the
                    // outer item's srcApps iconPath as md5 and its installTime as the total size.
                    // An error inside returns only from the inner call, and the outer loop moves
                    // on.
                    sendFiles(sendIntent, tmpFileList, host, port, fileMax, max,
                            transfer, true,
                            srcApps.get(fi+max).iconPath, srcApps,
                            tmpSelectedApps.get(fi).installTime, firstLast);
                }
                else {
                    // After a stop, each remaining item is skipped. The guard is needed because
                    // transfer is null once a file has finished.
                    if(stopRequested) {
                        Logger.info("STOP ALL FILE SENDING");
                        if(transfer != null)
                            try {
                                transfer.socket.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        continue;
                    }
                    try {
                        // An item with id 4 is sent under its name plus ".apk". Other items carry
                        // a position tag.
                        if (info.id == 4) {
                            transfer = new FileSender(host, port, sendFile, fi,
                                    fileMax + fi, info.name + ".apk",
                                    info.iconPath, info.label, totSize, firstLast);
                        } else {
                            // first And Last Condition is Same
                            if((tmpSelectedApps.size()-1) <= 0) {
                                Logger.verbose("TAG", "First And Last Condition1");
                                transfer = new FileSender(host,
                                        port, sendFile, fi, fileMax + fi,
                                        info.iconPath, info.label, totSize, "firstLast", firstLast);
                            } else {
                                Logger.verbose("TAG", "File Paths Size Greater ===>" + tmpSelectedApps.size());
                                // Example with three items: index 0 is tagged "first", index 1
                                // gets null and index 2 gets "last". A one-item list gets
                                // "firstLast".
                                if (fi == 0)
                                    transfer = new FileSender(host, port, sendFile, fi,
                                            fileMax + fi, info.iconPath, info.label, totSize, "first", firstLast);
                                else if (fi == (tmpSelectedApps.size() - 1))
                                    transfer = new FileSender(host, port, sendFile, fi,
                                            fileMax + fi, info.iconPath, info.label, totSize, "last", firstLast);
                                else
                                    transfer = new FileSender(host, port, sendFile, fi,
                                            fileMax + fi, info.iconPath, info.label, totSize, null, firstLast);
                            }
                        }
                        sendIntent.setAction("FILE_SEND_NAME");
                        // The index extra combines position and installTime: fi 2, installTime 3
                        // and max 10 give 2 + 30 = 32.
                        sendIntent.putExtra("index", fi + (info.installTime * (long)max));
                        if(isFolder)
                            sendIntent.putExtra("md5", md5);
                        else
                            sendIntent.putExtra("md5", srcApps.get(fi+max).iconPath);
                        sendIntent.putExtra("file_name", info);
                        sendBroadcast(sendIntent);
                        Logger.info("SendThread", "Send Name=>"+(fi + (info.installTime * (long)max)));
                        // The sender runs on its own thread, and this loop polls it until it is
                        // done, fails or is stopped.
                        transfer.startThread();
                        sendIntent.setAction("FILE_SEND_PROGRESS");

                        // The stop check runs before each 700 ms sleep, so a stop takes effect
                        // within one poll interval.
                        while (true) {
                            // A stop cuts this file off by closing its socket and ends it with
                            // TRANSFER_COMPLETE rather than an error.
                            if (stopRequested) {
                                sendIntent.setAction("TRANSFER_COMPLETE");
                                Logger.logElapsed("Thread Close");
                                sendBroadcast(sendIntent);
                                transferring = false;
                                transfer.socket.close();
                                break;
                            }
                            try {
                                Thread.sleep(700);
                                Logger.verbose("TAG", "Thread Is Alive");
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            sendIntent.putExtra("index", fi + (info.installTime * (long)max));

                            double progress = 0.0;
                            int iProgress = 0;
                            if(isFolder) {
                                sendIntent.putExtra("md5", md5);
                                Logger.verbose("TAG", "File Name===>"+sendFile.getName());
                                Logger.verbose("TAG", "File Name===>"+sendFile.length());
                                // Replace the previous byte count of this file with the current one
                                sendedBytes = sendedBytes - lastSendedBytes;
                                lastSendedBytes = (long) transfer.getTransferred();
                                sendedBytes += lastSendedBytes;
                                // Example: totSize 1000, 400 bytes counted from earlier files, and
                                // this file at 150 after last reading 100 gives 400 - 100 + 150 =
                                // 450, so 45 percent.
                                progress = (double)sendedBytes / (double)(totSize)
                                        *100.0;
                                iProgress = (int)progress;
                                sendIntent.putExtra("progress", iProgress);
                            } else {
                                sendIntent.putExtra("md5", srcApps.get(fi+max).iconPath);
                                // A single file reports the sender's own fraction. The cast
                                // truncates it to a whole percent.
                                progress = transfer.getProgress() * 100.0;
                                iProgress = (int) (progress);
                                sendIntent.putExtra("progress", iProgress);
                            }
                            sendIntent.putExtra("rate", transfer.getBytesPerSecond());
                            sendBroadcast(sendIntent);
                            // A sender that is done below 100 percent gets FILE_SEND_ERROR, and
                            // the method returns, dropping the rest of this list.
                            if (transfer.isDone()
                                    && (int) (transfer.getProgress() * 100.0) != 100) {
                                Logger.error("SENDER", "####==>File is not complete");
                                sendIntent.putExtra("index", fi + (info.installTime * (long)max));
                                if(isFolder) {
                                    sendIntent.putExtra("md5", md5);
                                } else {
                                    sendIntent.putExtra("md5", srcApps.get(fi+max).iconPath);
                                }
                                sendIntent.setAction("FILE_SEND_ERROR");
                                sendBroadcast(sendIntent);
                                return;
                            }
                            if (transfer.isDone()) {
                                Logger.info("File Succes Transfer");
                                sendIntent.putExtra("index", fi + (info.installTime * (long)max));
                                if(isFolder) {
                                    sendIntent.putExtra("md5", md5);
                                    // In folder mode FILE_SEND_END goes out only once the running
                                    // total reaches totSize. Clearing lastSendedBytes lets the
                                    // next file's bytes add onto the total.
                                    if(sendedBytes >= totSize) {
                                        sendIntent.setAction("FILE_SEND_END");
                                        sendBroadcast(sendIntent);
                                    }
                                    lastSendedBytes = 0;
                                }
                                else {
                                    sendIntent.putExtra("md5", srcApps.get(fi+max).iconPath);
                                    sendIntent.setAction("FILE_SEND_END");
                                    sendBroadcast(sendIntent);
                                }
                                // TRANSFER_COMPLETE follows every finished file, not only the last
                                // one.
                                sendIntent.setAction("TRANSFER_COMPLETE");
                                Logger.logElapsed("Thread Close");
                                sendBroadcast(sendIntent);
                                transferring = false;
                                transfer = null;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // A failure on one item is printed and the loop goes on to the next item.
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Runs a whole send batch off the caller's thread. Build it with the target host and the
         * item lists, then start it.
         */
        public final class SenderThread extends Thread {
            ArrayList<SelectedApp> files;
            String host;
            FileSender transfer;
            int port;
            int fileMax;
            int max;
            ArrayList<SelectedApp> sendData;

            String fileCount;
            public SenderThread(String host, ArrayList<SelectedApp> files, int fileMax, int max,
                         ArrayList<SelectedApp> sendData, String count) {
                super();
                this.host = host;
                // The port is fixed at 6602 whatever the caller's setup.
                this.port = 6602;
                this.fileMax = fileMax;
                this.max = max;
                this.files = files;
                this.sendData = sendData;
                this.fileCount = count;
            }

            @Override
            public final void run() {
                Logger.startTiming("Thread Start");
                transferring = true;
                // Clears any earlier stop so this batch is not cancelled at once.
                stopRequested = false;
                Intent sendIntent = new Intent();
                sendIntent.setAction("FILE_SEND");
                sendBroadcast(sendIntent);
                // Top-level items are sent with isFolder false, md5 null and totSize 0, and the
                // count string serves as firstLast.
                sendFiles(sendIntent, files, host, port,
                        fileMax, max, transfer,
                        false, null, sendData, 0, fileCount);
            }
        }

    }
}
