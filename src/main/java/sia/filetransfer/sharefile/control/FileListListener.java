/*
 * Callback contract that hands a listener a list of SelectedApp entries.
 */
package sia.filetransfer.sharefile.control;

import java.util.ArrayList;

import sia.filetransfer.sharefile.model.SelectedApp;

public interface FileListListener {
    public void onFileList(ArrayList<SelectedApp> fileList);
}
