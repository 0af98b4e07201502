/*
 * Starts the share server on the fixed loopback port 44555, which greets each connection with a
 * line starting CONNECTED/. Two connections come from the same address, and the second is closed
 * before the server sends to that address; the message must still reach the first connection.
 */
package sia.filetransfer.sharefile.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

/** The receiving side's share server: peers are reached by their address. */
@RunWith(RobolectricTestRunner.class)
public class ShareServerTest {

    @Test
    public void aSecondConnectionFromTheSameAddressClosingLeavesTheFirstReachable() throws Exception {
        ShareServer server = new ShareServer(message -> { }, RuntimeEnvironment.getApplication());
        server.start();
        // Gives the started server time to take connections on its port before the first socket
        // connects.
        Thread.sleep(300);
        try (Socket first = new Socket("127.0.0.1", 44555)) {
            first.setSoTimeout(3000);
            BufferedReader firstIn = new BufferedReader(new InputStreamReader(first.getInputStream()));
            assertTrue(firstIn.readLine().startsWith("CONNECTED/"));
            try (Socket second = new Socket("127.0.0.1", 44555)) {
                second.setSoTimeout(3000);
                assertTrue(new BufferedReader(new InputStreamReader(second.getInputStream())).readLine().startsWith("CONNECTED/"));
            }
            // Lets the server see the second socket close before it sends to the shared address.
            Thread.sleep(300);
            server.sendToClient("127.0.0.1", "BUZZ/");
            assertEquals("BUZZ/", firstIn.readLine());
        } finally {
            server.shutdown();
        }
    }
}
