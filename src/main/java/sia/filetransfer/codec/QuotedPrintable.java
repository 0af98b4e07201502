/*
 * Decodes quoted-printable bytes into an output stream. The decoder scans the input once, writing
 * each decoded byte as it goes, and returns how many bytes it wrote. Malformed input throws an
 * IOException partway through, so anything already written to the stream stays there.
 */
package sia.filetransfer.codec;

import java.io.IOException;
import java.io.OutputStream;

public final class QuotedPrintable {
    /**
     * Character.digit accepts 0-9, a-f and A-F and returns -1 for anything else. The error message
     * shows the byte as a signed decimal value.
     */
    private static int decodeHexDigit(byte b) throws IOException {
        int digit = Character.digit((char) b, 16);
        if (digit == -1) {
            throw new IOException("Invalid quoted printable encoding: not a valid hex digit: ".concat(String.valueOf(b)));
        }
        return digit;
    }

    // '_' becomes a space; "=XY" is a hex escape and "=\r\n" a soft line break
    public static int decode(byte[] data, OutputStream out) throws IOException {
        int length = data.length;
        int bytesWritten = 0;
        int pos = 0;
        while (pos < length) {
            // The byte widens to a signed int, so bytes above 0x7F become negative here.
            // OutputStream.write keeps only the low 8 bits, so they still come out unchanged.
            int b = data[pos];
            pos++;
            if (b == '_') {
                out.write(' ');
                bytesWritten++;
            } else {
                if (b == '=') {
                    int pos2 = pos + 1;
                    // pos already points past '=', so pos2 >= length means fewer than two bytes
                    // follow it. For example, in "=4" the length is 2, pos is 1 and pos2 is 2, so
                    // the call throws.
                    if (pos2 >= length) {
                        throw new IOException("Invalid quoted printable encoding; truncated escape sequence");
                    }
                    byte b1 = data[pos];
                    byte b2 = data[pos2];
                    pos = pos2 + 1;
                    // A soft line break writes nothing and does not count toward the returned
                    // total. A CR followed by anything other than LF throws.
                    if (b1 == '\r') {
                        if (b2 != '\n') {
                            throw new IOException("Invalid quoted printable encoding; CR must be followed by LF");
                        }
                        continue;
                    }
                    // The first digit is the high nibble. For "=4A", 4 << 4 | 10 = 74, which is
                    // 'J'. Shift binds tighter than |, so no parentheses are needed.
                    b = decodeHexDigit(b2) | decodeHexDigit(b1) << 4;
                }
                out.write(b);
                bytesWritten++;
            }
        }
        // The count can be lower than data.length, because each escape shrinks three bytes to one
        // and each soft break drops three bytes.
        return bytesWritten;
    }
}
