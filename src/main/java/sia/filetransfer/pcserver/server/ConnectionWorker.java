/*
 * Serves one HTTP connection by handing requests to HttpService in a loop. The loop keeps a
 * kept-alive connection serving requests until the shared WebServer.running flag clears, the
 * thread is interrupted, or the connection closes. Errors end the loop. One specific IOException
 * message is reported to the listener as status 259. The connection is shut down in every case.
 */
package sia.filetransfer.pcserver.server;

import java.io.IOException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpService;

public final class ConnectionWorker extends Thread {
    private final HttpService httpService;

    private final HttpServerConnection connection;

    private final WebServer.ServerListener listener;

    public ConnectionWorker(final HttpService httpService, final HttpServerConnection conn, final WebServer.ServerListener listener) {
        super();
        this.httpService = httpService;
        this.connection = conn;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // One context is shared by all requests on this connection.
        final BasicHttpContext context = new BasicHttpContext();

        try {
            // WebServer.running is static, so clearing it stops every worker at its next check,
            // after the current request finishes.
            while (WebServer.running && !Thread.interrupted() && this.connection.isOpen()) {
                this.httpService.handleRequest(this.connection, context);
            }
        } catch (ConnectionClosedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // Only I/O errors whose message begins with this text report status 259. Other I/O
            // errors are just printed.
            if (this.listener != null && e.getMessage() != null && e.getMessage().startsWith("File not found >>> '")) {
                this.listener.onStatus(259);
            }
        } catch (HttpException e) {
            // the connection is closed below
        } finally {
            try {
                // shutdown closes the socket at once, without flushing, whichever way the loop
                // ended.
                this.connection.shutdown();
            } catch (IOException ignore) {
                ignore.printStackTrace();
            }
        }
    }
}
