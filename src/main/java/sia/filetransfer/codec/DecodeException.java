/*
 * Checked exception that carries only a detail message and reports decoding that failed.
 */
package sia.filetransfer.codec;

public final class DecodeException extends Exception {
    public DecodeException(String detailMessage) {
        super(detailMessage);
    }
}
