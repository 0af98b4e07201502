/*
 * Receives one file over an already-connected socket and writes it under a save directory. The
 * constructor runs the handshake. It writes this device's name in GBK, reads the part index as an
 * int and the total byte count as a long, then does one read of up to 1024 bytes. That read holds
 * either a JSON ShareSettings header or an "md5:name" string. run, given to the thread created
 * here, sends a one-byte go-ahead, picks a non-clashing output path, copies socket bytes to the
 * file until the sender closes, and sets finished. A ReceiveSpeedMonitor thread meanwhile turns
 * transferredBytes into bytesPerSecond. FileSender writes the other side of this exchange.
 */
package sia.filetransfer.sharefile.network2;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

import sia.filetransfer.sharefile.model.ShareSettings;
import sia.filetransfer.sharefile.utils.FileOpener;
import sia.filetransfer.sharefile.utils.Logger;

public final class FileReceiver extends TransferInfo implements Runnable {
    /**
     * The platform path separator, used to join folder and file names.
     */
    public static final String FILE_SEPARATOR = System.getProperties().getProperty("file.separator");
    private String saveDirectory;
    private Socket socket;
    /**
     * The part index sent by the peer, kept as text.
     */
    public String fileIndex;
    private DataInputStream input;
    private DataOutputStream output;
    /**
     * Path of the created output file. It is set only once createOutputFile has made the file.
     */
    public String savedPath;

    // Recomputes the transfer speed every 500 ms until the transfer ends
    final class ReceiveSpeedMonitor extends Thread {
        public final void run() {
            super.run();
            long currentTimeMillis;
            long previousBytes = FileReceiver.this.transferredBytes;
            long previousTime = System.currentTimeMillis();
            // Runs until all expected bytes have arrived or finished is set. With a total of 0,
            // the loop never runs.
            while (FileReceiver.this.transferredBytes < FileReceiver.this.totalBytes && !FileReceiver.this.finished) {
                currentTimeMillis = System.currentTimeMillis();
                long currentBytes = FileReceiver.this.transferredBytes;
                long elapsed = currentTimeMillis - previousTime;
                if (elapsed != 0) {
                    // For example, 262144 bytes in 500 ms gives 262144 × 1000 / 500 = 524288. The
                    // first pass sees almost no elapsed time, so it usually reports 0.
                    FileReceiver.this.bytesPerSecond = (long) ((((double) (FileReceiver.this.transferredBytes - previousBytes)) * 1000.0d) / ((double) elapsed));
                } else {
                    FileReceiver.this.bytesPerSecond = 0;
                }
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                // Each pass measures against the previous pass's snapshot, so one rate covers
                // roughly one 500 ms sleep.
                previousTime = currentTimeMillis;
                previousBytes = currentBytes;
            }
            // Reset on exit so that an ended transfer reports no speed.
            FileReceiver.this.bytesPerSecond = 0;
        }
    }

    public FileReceiver(Socket socket, String savePath, String appName) throws IOException {
        this.name = appName;
        this.socket = socket;
        this.saveDirectory = savePath;
        this.thread = new Thread(this);
        this.input = new DataInputStream(new BufferedInputStream(this.socket.getInputStream()));
        this.output = new DataOutputStream(new BufferedOutputStream(this.socket.getOutputStream()));
        this.finished = false;
        this.data = new byte[1024];
        this.bytesRead = 0;
        this.transferredBytes = 0;
        this.totalBytes = 0;
        this.ipAddress = socket.getInetAddress().getHostAddress();
        // The name must go out first, because the sender reads it before writing the index.
        output.write(this.name.getBytes("GBK"));
        this.output.flush();
        this.fileIndex = String.valueOf(this.input.readInt());
        Logger.error("TAG","Successfully Read Index"+fileIndex);
        this.totalBytes = this.input.readLong();
        String outString;
        // A single read, so the header is whatever has arrived so far, up to 1024 bytes.
        this.bytesRead = this.input.read(this.data);
        outString = new String(this.data, 0, this.bytesRead, "GBK");
        Logger.error("TAG", "Out String =>" + outString);
        try {
            // Header field mapping: deviceName holds the file name, savePath the MD5 (see getMd5),
            // language the relative folder and wifiOnly the folder-transfer flag. lastUpdated
            // holds the size, and notifyEnabled and autoDelete hold the first-chunk and last-chunk
            // flags. This mirrors what FileSender writes.
            ShareSettings shareSettings = new Gson().fromJson(outString, new TypeToken<ShareSettings>() {
            }.getType());
            this.fileName = shareSettings.deviceName;
            this.filePath  = shareSettings.savePath;
            this.sender = shareSettings.language;
            this.folderTransfer = shareSettings.wifiOnly;
            this.fileSize = shareSettings.lastUpdated;
            this.firstChunk = shareSettings.notifyEnabled;
            this.lastChunk = shareSettings.autoDelete;
            Logger.error("TAG", "File MD5 =>" + this.filePath);
            Logger.error("TAG", "File Name =>" + this.fileName);
            Logger.error("TAG", "Successfully Read File Name");
            return;
        } catch (JsonSyntaxException e) {
            // Older senders send "md5:name" instead of JSON
            String[] split = outString.split(":");

            // For example, "abc:photo.jpg" gives filePath "abc" and fileName "photo.jpg". A string
            // without a colon throws ArrayIndexOutOfBoundsException out of the constructor.
            this.fileName = split[1];
            this.filePath  = split[0];
            return;
        }
    }

    private File createOutputFile() {
        File folder = new File(this.saveDirectory);
        if (!folder.exists()) {
            folder.mkdir();
        }
        String mimeType = FileOpener.getMimeType(this.fileName);
        String stringBuilder;
        if (this.sender == null || this.sender.isEmpty()) {
            File outFile;
            if (mimeType.equals("audio/*")) {
                outFile = new File(this.saveDirectory, "audio");
                if (!outFile.exists()) {
                    outFile.mkdir();
                }
                stringBuilder = outFile.getPath() + FILE_SEPARATOR + this.fileName;
            } else if (mimeType.equals("video/*")) {
                outFile = new File(this.saveDirectory, "video");
                if (!outFile.exists()) {
                    outFile.mkdir();
                }
                stringBuilder = outFile.getPath() + FILE_SEPARATOR + this.fileName;
            } else if (mimeType.equals("image/*")) {
                outFile = new File(this.saveDirectory, "image");
                if (!outFile.exists()) {
                    outFile.mkdir();
                }
                stringBuilder = outFile.getPath() + FILE_SEPARATOR + this.fileName;
            } else if (mimeType.equals("apk/*")) {
                outFile = new File(this.saveDirectory, "app");
                if (!outFile.exists()) {
                    outFile.mkdir();
                }
                stringBuilder = outFile.getPath() + FILE_SEPARATOR + this.fileName;
            } else {
                outFile = new File(this.saveDirectory, "other");
                if (!outFile.exists()) {
                    outFile.mkdir();
                }
                stringBuilder = outFile.getPath() + FILE_SEPARATOR + this.fileName;
            }
        } else {
            Logger.verbose("TAG", "Storage Path==>" + this.sender);
            // isWithin rejects a folder that resolves outside saveDirectory, such as one
            // containing "..". The null return makes run fail with FileNotFoundException.
            File documentFolder = new File(this.saveDirectory, this.sender);
            if (!isWithin(folder, documentFolder)) {
                return null;
            }
            if (!documentFolder.exists()) {
                documentFolder.mkdirs();
            }
            stringBuilder = (documentFolder.getPath() + FILE_SEPARATOR) + this.fileName;
            Logger.verbose("TAG", "Full File Path==>" + stringBuilder);
        }
        // Append "(n)" before the extension until the name is free
        File outputFile = new File(stringBuilder);
        // For example, if ".../video/clip.mp4" exists, "clip(2).mp4" is tried, then "clip(3).mp4"
        // and so on. A path with no dot gets "(2)" appended at the end.
        int lastIndexOf = stringBuilder.lastIndexOf(".");
        int i = 1;
        while (outputFile.exists()) {
            i++;
            if (lastIndexOf < 0) {
                outputFile = new File(stringBuilder + "(" + i + ")");
            } else {
                outputFile = new File(stringBuilder.substring(0, lastIndexOf) + "(" + i + ")" + stringBuilder.substring(lastIndexOf));
            }
        }
        // Checked again, because the file name itself can carry path parts.
        if (!isWithin(folder, outputFile)) {
            return null;
        }
        try {
            // A failure here is only logged; the File is still returned and opened by run.
            outputFile.createNewFile();
            savedPath = outputFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputFile;
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first. The target passes if it
     * equals the base or starts with base plus separator, which stops "/data/saveX" from matching
     * the base "/data/save". Any IOException counts as outside.
     */
    private static boolean isWithin(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * These accessors read the fields filled from the header in the constructor.
     */
    public final boolean isFolderTransfer() {
        return this.folderTransfer;
    }

    public final boolean isFirstChunk() {
        return this.firstChunk;
    }

    public final boolean isLastChunk() {
        return this.lastChunk;
    }

    public final long getFileSize() {
        return this.fileSize;
    }

    /**
     * Returns filePath, which holds the MD5 from the header rather than a path.
     */
    public final String getMd5() {
        return this.filePath;
    }

    public final void run() {
        DataOutputStream dataOutputStream;
        try {
            // This single byte tells the sender the header was taken. The sender waits for it
            // before streaming file bytes.
            this.output.write(1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            this.output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            File outputFile = createOutputFile();
            if (outputFile == null) {
                throw new FileNotFoundException(this.fileName);
            }
            dataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            dataOutputStream = null;
        }
        try {
            new ReceiveSpeedMonitor().start();
            while (true) {
                // Completion is detected by end of stream, -1, after the sender closes its socket.
                this.bytesRead = this.input.read(this.data);
                if (this.bytesRead == -1) {
                    break;
                }
                dataOutputStream.write(this.data, 0, this.bytesRead);
                this.transferredBytes += this.bytesRead;
            }
            dataOutputStream.flush();
            try {
                if (this.socket != null) {
                    this.socket.close();
                }
                dataOutputStream.close();
                // Setting finished also ends the ReceiveSpeedMonitor loop.
                this.finished = true;
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        } catch (IOException e) {
            // On a read or write error, the socket and the file are closed and finished is set, so
            // the monitor stops.
            this.finished = true;
            if (this.socket != null) {
                try {
                    this.socket.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                    this.finished = true;
                    return;
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                    return;
                }
            }
            this.finished = true;
            return;
        } catch (Throwable th) {
            // Any other Throwable gets the same cleanup and is then logged rather than passed up
            // from run.
            try {
                if (this.socket != null) {
                    this.socket.close();
                }
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
                this.finished = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                throw th;
            } catch (Throwable thrown) {
                thrown.printStackTrace();
            }
        }
    }
}
