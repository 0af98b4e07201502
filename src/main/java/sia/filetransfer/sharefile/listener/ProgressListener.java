package sia.filetransfer.sharefile.listener;

/**
 * Progress callback. The meaning of type and load is set by callers.
 */
public interface ProgressListener {
    void onProgress(int type, boolean load);
}
