package sia.filetransfer.pcserver.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import sia.filetransfer.pcserver.server.encoding.GzipEntity;

/**
 * Copies a folder of the APK assets, with its sub folders, to a directory on the device.
 */
public final class AssetCopier {
    private final AssetManager assets;

    public AssetCopier(Context context) {
        this.assets = context.getAssets();
    }

    /**
     * @param assetPath folder in the assets, e.g. "ws"
     * @param destDir   directory the folder's content is copied into (created as needed)
     * @param overwrite whether files already present are replaced
     */
    public void copy(String assetPath, String destDir, boolean overwrite) throws IOException {
        String[] children = assets.list(assetPath);
        if (children == null || children.length == 0) {
            // a file (or an empty folder, which list() cannot tell apart)
            File target = new File(destDir);
            if (target.exists() && !overwrite) {
                return;
            }
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            InputStream in = assets.open(assetPath);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    GzipEntity.copyStream(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return;
        }
        File dir = new File(destDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        for (String child : children) {
            copy(assetPath + "/" + child, new File(dir, child).getPath(), overwrite);
        }
    }
}
