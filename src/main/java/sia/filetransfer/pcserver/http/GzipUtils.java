package sia.filetransfer.pcserver.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpRequest;

/**
 * Class provides static methods for gzip
 */
public final class GzipUtils {

    /**
     * Compress stream
     *
     * @param inputStream  InputStream
     * @param outputStream OutputStream
     */
    public static void compressStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        // close() below also closes outputStream; inputStream is left open.
        final GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream);
        // The data is copied in 4 KB chunks until read returns -1.
        final byte[] data = new byte[4096];
        while (true) {
            final int length = inputStream.read(data);
            if (length == -1) {
                break;
            }
            gzipOutputStream.write(data, 0, length);
        }
        // finish() writes the gzip trailer before the stream is closed.
        gzipOutputStream.finish();
        gzipOutputStream.close();
    }

    /**
     * Check Accept-Encoding header for gzip
     *
     * @param session HTTP session
     * @return boolean value indicates
     *         whether request accepts gzip
     */
    public static boolean acceptsGzip(HttpRequest session) {
        Header header = session.getFirstHeader("Accept-Encoding");
        // The match is a case-insensitive substring test on the header value, so "x-gzip" or
        // "gzip;q=0" also count.
        return header != null
                && header.getValue().toLowerCase().indexOf("gzip") != -1;
    }

    // inhibit instantiation
    private GzipUtils() {}

    /**
     * Initialization On Demand Holder
     */
    public static final class Holder {
        /**
         * The instance is created when Holder is first loaded; GzipUtils has no instance state.
         */
        public static GzipUtils INSTANCE = new GzipUtils();
    }
}
