/*
 * Sends one file, or one part of a folder transfer, to a FileReceiver. Each constructor records
 * the target address and the file and part details. Through resetState it sets totalBytes from the
 * file length, and it throws NoSuchFieldException if the file does not exist. run connects and
 * reads the receiver's name, then writes the part index, the byte count and a header: JSON
 * ShareSettings when protocolVersion is above 2, otherwise "filePath:fileName". It then waits for
 * a one-byte reply, streams the file in reads of up to 1024 bytes and closes. SendSpeedMonitor
 * updates bytesPerSecond from transferredBytes while the copy runs.
 */
package sia.filetransfer.sharefile.network2;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import sia.filetransfer.sharefile.model.ShareSettings;
import sia.filetransfer.sharefile.utils.AppUtils;
import sia.filetransfer.sharefile.utils.CommonUtils;
import sia.filetransfer.sharefile.utils.Logger;

public final class FileSender extends TransferInfo implements Runnable {
    private File file;
    /**
     * The total number of parts, used here only in a log line.
     */
    private int partCount;
    private int index;
    public Socket socket;
    private DataInputStream input;
    private DataOutputStream output;
    private DataInputStream fileInput;
    /**
     * "first", "last" or "firstLast" decides which chunk flags the header carries. Any other
     * value, or null, sets neither.
     */
    private String condition;
    private long fileSize;
    /**
     * The folder on the receiving side. When it is non-empty, the header marks a folder transfer.
     */
    private String folderPath;
    /**
     * Parsed as an integer in run. A non-numeric value throws NumberFormatException there.
     */
    private String protocolVersion;

    // Recomputes the transfer speed every 500 ms until the transfer ends
    final class SendSpeedMonitor extends Thread {
        public final void run() {
            super.run();
            long currentTimeMillis;
            long previousBytes = FileSender.this.transferredBytes;
            long previousTime = System.currentTimeMillis();
            // Same 500 ms rate loop as the receiver's, ending when every byte is written or
            // finished is set.
            while (FileSender.this.transferredBytes < FileSender.this.totalBytes && !FileSender.this.finished) {
                currentTimeMillis = System.currentTimeMillis();
                long currentBytes = FileSender.this.transferredBytes;
                long elapsed = currentTimeMillis - previousTime;
                if (elapsed != 0) {
                    FileSender.this.bytesPerSecond = (long) ((((double) (FileSender.this.transferredBytes - previousBytes)) * 1000.0d) / ((double) elapsed));
                } else {
                    FileSender.this.bytesPerSecond = 0;
                }
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                previousTime = currentTimeMillis;
                previousBytes = currentBytes;
            }
            FileSender.this.bytesPerSecond = 0;
        }
    }

    /**
     * This form takes an explicit fileName and no chunk condition.
     */
    public FileSender(String ip, int serverPort, File file, int totalPart, int partNo, String fileName, String filePath, String folderPath, long fileSize, String protocolVersion) throws NoSuchFieldException {
        this.ipAddress = ip;
        this.port = serverPort;
        this.file = file;
        this.partCount = totalPart;
        this.index = partNo;
        this.fileName = fileName;
        this.filePath = filePath;
        this.folderPath = folderPath;
        this.fileSize = fileSize;
        if (file.exists()) {
            this.protocolVersion = protocolVersion;
            resetState();
            return;
        }
        throw new NoSuchFieldException("File does not Exit");
    }

    /**
     * This form has no fileName parameter, so resetState falls back to the file's own name. It
     * also takes the chunk condition.
     */
    public FileSender(String ipAddress, int port, File file, int partCount, int index, String filePath, String folderPath, long fileSize, String chunkCondition, String protocolVersion) throws NoSuchFieldException {
        this.ipAddress = ipAddress;
        this.port = port;
        this.file = file;
        this.partCount = partCount;
        this.filePath = filePath;
        this.folderPath = folderPath;
        this.fileSize = fileSize;
        this.index = index;
        this.condition = chunkCondition;
        if (file.exists()) {
            this.protocolVersion = protocolVersion;
            resetState();
            return;
        }
        throw new NoSuchFieldException("File does not Exit");
    }

    /**
     * Runs once the file is known to exist. totalBytes is the file's current length, and it is
     * sent to the receiver as the expected byte count.
     */
    private void resetState() {
        this.bytesPerSecond = 0;
        this.transferredBytes = 0;
        this.totalBytes = this.file.length();
        if (this.fileName == null) {
            this.fileName = this.file.getName();
        }
        this.finished = false;
        this.thread = new Thread(this);
        this.data = new byte[1024];
        this.bytesRead = 0;
    }

    public final void run() {
        try {
            this.socket = new Socket();
            // On the default hotspot address, connect to the DHCP server address instead
            if ("192.168.43.1".equals(this.ipAddress)) {
                try {
                    // getDhcpInfo().serverAddress is an int that CommonUtils.intToBytes turns into
                    // address bytes. On any failure the original address is kept.
                    this.ipAddress = InetAddress.getByAddress(CommonUtils.intToBytes(((WifiManager) AppUtils.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo().serverAddress)).getHostAddress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.socket.connect(new InetSocketAddress(this.ipAddress, this.port));
            this.input = new DataInputStream(new BufferedInputStream(this.socket.getInputStream()));
            this.output = new DataOutputStream(new BufferedOutputStream(this.socket.getOutputStream()));
            this.fileInput = new DataInputStream(new BufferedInputStream(new FileInputStream(this.file)));
            synchronized (this) {
                // The receiver writes its name before anything else. One read takes whatever has
                // arrived, up to 1024 bytes. A receiver that hangs up first ends the send as failed.
                this.bytesRead = this.input.read(this.data);
                if (this.bytesRead == -1) {
                    throw new EOFException("Receiver closed before sending its name");
                }
                this.name = new String(this.data, 0, this.bytesRead, "GBK");
                // Order must match the receiver's constructor: int index, then long length, then
                // the header bytes.
                this.output.writeInt(this.index);
                this.output.flush();
                Logger.error("TAG","Successfully Write Index"+String.valueOf(this.index+"-"+this.partCount));
                this.output.writeLong(this.totalBytes);
                this.output.flush();
                // For example, protocolVersion "3" sends JSON, while "2" sends the plain
                // "filePath:fileName" form.
                if (Integer.parseInt(this.protocolVersion) > 2) {
                    ShareSettings shareSettings = new ShareSettings();
                    shareSettings.deviceName = this.fileName;
                    shareSettings.savePath = this.filePath;
                    // The folder fields are filled only for folder transfers: wifiOnly marks one,
                    // and lastUpdated carries fileSize. The condition sets notifyEnabled for the
                    // first part and autoDelete for the last, or both for "firstLast". language
                    // gets folderPath even when it is empty, and the receiver treats null or empty
                    // as no folder.
                    if (!(this.folderPath == null || this.folderPath.isEmpty())) {
                        shareSettings.wifiOnly = true;
                        shareSettings.lastUpdated = this.fileSize;
                        if (this.condition != null) {
                            if (this.condition.equals("first")) {
                                shareSettings.notifyEnabled = true;
                            } else if (!this.condition.equals("last")) {
                                if (this.condition.equals("firstLast")) {
                                    Logger.verbose("TAG", "First And Last Condition2");
                                    shareSettings.notifyEnabled = true;
                                    shareSettings.autoDelete = true;
                                }
                            } else {
                                shareSettings.autoDelete = true;
                            }
                        }
                    }
                    shareSettings.language = this.folderPath;
                    Logger.error("TAG", "File Folder Path==>" + this.folderPath);
                    // The header has no length prefix. The receiver takes it in one read of up to
                    // 1024 bytes, and no file bytes can follow it until the receiver answers.
                    this.output.write(new Gson().toJson(shareSettings).getBytes("GBK"));
                    this.output.flush();
                } else {
                    Logger.verbose("TAG", "Old Phone Information Send");
                    this.output.write((this.filePath + ":" + this.fileName).getBytes("GBK"));
                    this.output.flush();
                }
                Logger.error("TAG", "Successfully Write File Name");
            }
            // Waits for the receiver's go-ahead byte, written at the start of its run, before any
            // file bytes go out.
            this.input.read();
            new SendSpeedMonitor().start();
            this.bytesRead = 0;
            while (true) {
                this.bytesRead = this.fileInput.read(this.data);
                if (this.bytesRead != -1) {
                    this.output.write(this.data, 0, this.bytesRead);
                    this.transferredBytes += this.bytesRead;
                    Logger.error("TAG","Successfully Writing File");
                } else {
                    // At end of file, flush and then close the socket. The close gives the
                    // receiver its end of stream, which ends its copy loop.
                    this.output.flush();
                    try {
                        if (this.socket != null) {
                            this.socket.close();
                        }
                        if (this.fileInput != null) {
                            this.fileInput.close();
                        }
                        this.finished = true;
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        } catch (IOException e) {
            // Any I/O failure, including a failed connect or the early EOFException, closes what
            // is open and sets finished, which stops the monitor.
            e.printStackTrace();
            this.finished = true;
            this.bytesPerSecond = 0;
            if (this.socket != null) {
                try {
                    this.socket.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            if (this.fileInput != null) {
                try {
                    this.fileInput.close();
                    this.finished = true;
                    return;
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                    return;
                }
            }
            this.finished = true;
        } catch (Throwable th) {
            // Other throwables get the same cleanup and are then rethrown on the sending thread.
            try {
                if (this.socket != null) {
                    this.socket.close();
                }
                if (this.fileInput != null) {
                    this.fileInput.close();
                }
                this.finished = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            throw th;
        }
    }
}
