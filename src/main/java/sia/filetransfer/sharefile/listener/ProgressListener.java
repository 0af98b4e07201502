package sia.filetransfer.sharefile.listener;

/**
 * Told of a tap on a file row: its adapter position, and whether the tap toggled the row's
 * checkbox (true) or hit its name or thumbnail (false).
 */
public interface ProgressListener {
    void onProgress(int position, boolean checkToggled);
}
