/*
 * Checks that WebServiceHotspot's invite server and its timer thread both end with the service.
 * The test first moves ServerSettings.altPort to a port that is free right now. It then builds and
 * creates the service under Robolectric and waits until that port accepts a connection. Finally it
 * destroys the service and waits until the port refuses connections and no new thread named with
 * the "Timer-" prefix is left.
 */
package sia.filetransfer.pcserver.hotspot;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.function.BooleanSupplier;

import sia.filetransfer.pcserver.ServerConfig.ServerSettings;

/** The hotspot invite server runs while its service lives, and stopping the service ends it all. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceHotspotTest {

    @Test
    public void stoppingTheServiceClosesThePortAndEndsItsTimer() throws Exception {
        // Kept so the finally block can put the shared static port back for later tests.
        int port = ServerSettings.altPort;
        // Binding port 0 lets the OS choose a free port; closing the socket straight away leaves
        // that port for the service to take.
        try (ServerSocket free = new ServerSocket(0)) {
            ServerSettings.altPort = free.getLocalPort();
        }
        try {
            // A snapshot of the live threads, so that afterwards only threads started by the
            // service count, not Timer threads from earlier tests.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            ServiceController<WebServiceHotspot> service = Robolectric.buildService(WebServiceHotspot.class).create();
            waitFor(WebServiceHotspotTest::canConnect);

            service.destroy();
            // "Timer-" is the prefix java.util.Timer gives its threads by default, so this waits
            // for the service's timer thread to end as well as the port to close.
            waitFor(() -> !canConnect() && Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(thread -> !before.contains(thread) && thread.getName().startsWith("Timer-")));
        } finally {
            ServerSettings.altPort = port;
        }
    }

    private static boolean canConnect() {
        try (Socket socket = new Socket("127.0.0.1", ServerSettings.altPort)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart (about 10 s), then asserts once more, so a condition
        // that never becomes true fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
