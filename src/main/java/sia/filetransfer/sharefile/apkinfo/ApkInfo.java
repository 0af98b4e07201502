/*
 * Plain holder for an APK file's icon, label, name, path and size in bytes.
 */
package sia.filetransfer.sharefile.apkinfo;

import android.graphics.Bitmap;

public final class ApkInfo {
    public Bitmap icon;
    public String label;
    public String name;
    public String path;
    public long size;
}
