/*
 * Holds process-wide storage paths, ports and feature switches for the file server. All derived
 * directories hang off appDir, which is external storage plus appDirName. The final paths are
 * computed once at class initialisation, so changing appDirName or appDir afterwards does not move
 * cacheDir, rootDir or tempDir.
 */
package sia.filetransfer.pcserver;

import android.os.Environment;

public final class ServerConfig {
    public static String appDirName = "/.ws/";
    public static String appDir = Environment.getExternalStorageDirectory() + ServerConfig.appDirName;

    public final static class ServerSettings {
        /**
         * Non-final flags are read on every request, for example allowDelete by DeleteHandler, so
         * changing one takes effect on the next request.
         */
        public static boolean allowDelete = true;
        public static boolean allowDownload = true;
        public static boolean allowList = true;
        public static final String cacheDir = ServerConfig.appDir + "cache/";
        public static int serverPort = 7766;
        public static int altPort = 8866;
        public static final String rootDir = ServerConfig.appDir + "root/";
        public static final String tempDir = ServerSettings.rootDir + "temp/";
        public static boolean allowSearch = true;
        public static boolean allowUpload = true;
        public static String pathSeparator = "/";
    }
}
