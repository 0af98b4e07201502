/*
 * Makes one file visible to the media scanner. The constructor stores the file, creates the
 * connection and connects. The connected callback scans the file's absolute path, and the
 * completion callback disconnects. Both fields must be set before connect(), because the callbacks
 * read them.
 */
package sia.filetransfer.sharefile.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public final class MediaScanHelper
  implements MediaScannerConnection.MediaScannerConnectionClient
{
  private MediaScannerConnection connection;
  private File file;

  public final void onMediaScannerConnected() {
    // A null MIME type lets the scanner infer the type from the file extension.
    connection.scanFile(this.file.getAbsolutePath(), null);
  }

  public final void onScanCompleted(String path, Uri uri) {
    // Disconnecting after one scan means each instance handles exactly one file.
    connection.disconnect();
  }

  public MediaScanHelper(Context context, File file) {
    this.file = file;
    this.connection = new MediaScannerConnection(context, this);
    this.connection.connect();
  }


}
