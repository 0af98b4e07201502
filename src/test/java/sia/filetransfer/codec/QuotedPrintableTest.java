/*
 * Checks QuotedPrintable.decode on a mixed input and on two malformed escapes.
 */
package sia.filetransfer.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** J19: quoted-printable decoding. */
public class QuotedPrintableTest {

    @Test
    public void decodesEscapesUnderscoresAndSoftBreaks() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // "=C3=A9" is the two UTF-8 bytes of é, "_" becomes a space, the soft break "=\r\n" is
        // dropped and lowercase "=3d" gives "=".
        int written = QuotedPrintable.decode("caf=C3=A9_au=\r\nlait=3d".getBytes("US-ASCII"), out);
        assertEquals("café aulait=", out.toString("UTF-8"));
        // The returned count must equal the bytes written.
        assertEquals(out.size(), written);
    }

    @Test
    public void badEscapeThrows() {
        // "G" is not a hex digit.
        assertThrows(IOException.class, () -> QuotedPrintable.decode("a=G1".getBytes(), new ByteArrayOutputStream()));
        // The escape ends after one digit.
        assertThrows(IOException.class, () -> QuotedPrintable.decode("a=4".getBytes(), new ByteArrayOutputStream()));
    }
}
