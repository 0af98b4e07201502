package sia.filetransfer.sharefile.network2;

public class TransferInfo extends BaseServer {
    protected String sender;
    protected String filePath;
    protected String fileName;
    protected byte[] data;
    protected long fileSize;
    protected long transferredBytes;
    protected long bytesPerSecond;
    protected long totalBytes;
    protected boolean firstChunk;
    protected boolean lastChunk;
    protected boolean finished;
    protected boolean folderTransfer;
    protected int bytesRead;

    public TransferInfo() {
    }

    public final boolean isDone() {
        // Needs both the finished flag and a zero speed, which the speed thread sets at the end.
        return this.finished && this.bytesPerSecond == 0L;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final double getProgress() {
        // Fraction from 0 to 1, not a percent. For example 512 of 2048 bytes gives 0.25. A zero
        // total (an empty file) gives 1, complete, instead of NaN.
        return this.totalBytes == 0L?1.0D:(double)this.transferredBytes / (double)this.totalBytes;
    }

    public final double getTransferred() {
        // Bytes as a double, reported as 0 while the total is unknown.
        return this.totalBytes == 0L?0.0D:(double)this.transferredBytes;
    }

    public final long getBytesPerSecond() {
        return this.bytesPerSecond;
    }
}
