/*
 * Classifies a file as a web asset when its extension is one of htm, html, js or css. The
 * extensions are stored without a dot.
 */
package sia.filetransfer.pcserver.server;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import sia.filetransfer.pcserver.util.AppInstance;

public final class WebFileFilter {
    private final static Set<String> webExtensions;

    static {
        webExtensions = new HashSet<String>();
        addExtension("htm");
        addExtension("html");
        addExtension("js");
        addExtension("css");
    }

    private static void addExtension(final String extension) {
        WebFileFilter.webExtensions.add(extension);
    }

    public static boolean isWebFile(final File file) {
        // The getInstance result is discarded. The match is an exact set lookup on the string that
        // getFileExtension returns.
        AppInstance.getInstance();
        return WebFileFilter.webExtensions.contains(AppInstance.getFileExtension(file));
    }
}
