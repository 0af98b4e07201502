/*
 * Abstract base for HTTP entities whose body is gzip-compressed. It always advertises
 * Content-Encoding: gzip, and subclasses supply writeTo and the length. getContent runs writeTo
 * into memory and returns the whole encoded body as a byte stream.
 */
package sia.filetransfer.pcserver.server.encoding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.message.BasicHeader;

public abstract class GzipEntity extends AbstractHttpEntity implements Cloneable {
    public static void copyStream(final InputStream input, final OutputStream output) throws IOException {
        final byte[] buffer = new byte[4096];
        int reads;
        // The copy moves 4096-byte chunks until end of stream. Neither stream is closed.
        while ((reads = input.read(buffer)) != -1) {
            output.write(buffer, 0, reads);
        }
        // finish writes the gzip trailer but leaves the underlying stream open, so the caller can
        // keep writing to it.
        if (output instanceof GZIPOutputStream) {
            ((GZIPOutputStream) output).finish();
        }
        output.flush();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public final Header getContentEncoding() {
        return new BasicHeader("Content-Encoding", "gzip");
    }

    @Override
    public final InputStream getContent() throws IOException {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // The whole encoded body is held in memory twice, once in the buffer and once in the
        // copied array.
        this.writeTo(byteStream);
        return new ByteArrayInputStream(byteStream.toByteArray());
    }

    @Override
    public final boolean isStreaming() {
        // Returning false tells HttpCore that the entity does not wrap an open stream that must be
        // consumed or released.
        return false;
    }
}
